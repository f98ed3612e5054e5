package com.landeto.readerShellApp.base;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a deep link that opened the app carries: the link and its parameters.
 */
public final class BranchLinkData {
    private final Uri link;
    private final Map<String, String> params;

    public BranchLinkData(Uri link, Map<String, String> params) {
        this.link = link;
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }

    public Uri getLink() {
        return link;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
