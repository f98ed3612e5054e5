/*
 * Zero-argument function that builds one sync client from a stored endpoint URL and access token.
 * It is used as the initializer of a Kotlin lazy, so the client is not built until it is first
 * used. An integer code picks which kind of client to build.
 */
package com.mh.readanywhere;

import com.landeto.epubreader.sync.AnnotationClient;
import com.landeto.epubreader.sync.WidgetClient;

import kotlin.jvm.functions.Function0;

public final class SyncClientFactory implements Function0 {
    // 0 creates an annotation client, anything else a widget client.
    public final int clientType;
    public final String endpointUrl;
    public final String accessToken;

    public SyncClientFactory(String endpointUrl, String accessToken, int clientType) {
        this.clientType = clientType;
        this.endpointUrl = endpointUrl;
        this.accessToken = accessToken;
    }

    /**
     * Each call constructs a new client; only the lazy that wraps this factory keeps a single
     * instance. For example, code 1 or -5 both reach the default branch.
     */
    @Override
    public final Object invoke() {
        switch (this.clientType) {
            case 0:
                return new AnnotationClient(this.endpointUrl, this.accessToken);
            default:
                return new WidgetClient(this.endpointUrl, this.accessToken);
        }
    }
}
