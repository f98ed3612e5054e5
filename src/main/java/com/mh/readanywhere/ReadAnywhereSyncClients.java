/*
 * Bundles the reader's sync clients for one endpoint URL and access token. The annotation and
 * widget clients come from SyncClientFactory with type codes 0 and 1, and the last-location client
 * comes from LastLocationClient's no-argument constructor. Each client is built on the first call
 * to its getter and reused afterwards by this instance. The user persistence directory is taken
 * from the given provider, and getReaderDataSyncClients returns this object itself.
 */
package com.mh.readanywhere;

import com.landeto.ePubReader.android.dataprovider.LastLocationSyncClient;
import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClient;
import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClients;
import com.landeto.epubreader.sync.LastLocationClient;

import java.net.URI;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ReadAnywhereSyncClients extends ReaderDataSyncClients {
    public final ParcelableReaderDataSyncProvider pathProvider;
    public final Lazy annotationClientLazy;
    public final Lazy widgetClientLazy;
    public final Lazy lastLocationClientLazy;

    public ReadAnywhereSyncClients(String endpointUrl, String accessToken, ParcelableReaderDataSyncProvider pathProvider) {
        this.pathProvider = pathProvider;
        // Code 0 makes the factory build an AnnotationClient for this endpoint and token.
        this.annotationClientLazy = LazyKt.lazy(new SyncClientFactory(endpointUrl, accessToken, 0));
        // Code 1 is non-zero, so the factory's default branch builds a WidgetClient instead.
        this.widgetClientLazy = LazyKt.lazy(new SyncClientFactory(endpointUrl, accessToken, 1));
        // Unlike the other two, this client gets neither the endpoint URL nor the access token.
        this.lastLocationClientLazy = LazyKt.lazy(LastLocationClient::new);
    }

    @Override
    public final ReaderDataSyncClient getAnnotationClient() {
        return (ReaderDataSyncClient) this.annotationClientLazy.getValue();
    }

    @Override
    public final LastLocationSyncClient getLastLocationClient() {
        return (LastLocationSyncClient) this.lastLocationClientLazy.getValue();
    }

    @Override
    public final ReaderDataSyncClients getReaderDataSyncClients() {
        return this;
    }

    @Override
    public final URI getUserPersistenceDirectory() {
        // Read from the provider on each call and not cached here, so it reflects whatever the
        // provider returns at that moment.
        return this.pathProvider.getBaseUserPersistencePath();
    }

    @Override
    public final ReaderDataSyncClient getWidgetClient() {
        return (ReaderDataSyncClient) this.widgetClientLazy.getValue();
    }
}
