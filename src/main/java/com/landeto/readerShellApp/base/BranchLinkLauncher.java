package com.landeto.readerShellApp.base;

import android.app.Activity;
import android.net.Uri;

import com.landeto.ePubReader.android.internal.preferences.ReaderPreferencesMgr;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Reads the Branch deep link a screen was opened or resumed with: an http(s) link on one of
 * Branch's link domains (app.link, test-app.link, bnc.lt). The Branch service that resolves its
 * links is not part of this build (io.branch.referral is a stand-in), so the link's own query
 * parameters are its data.
 */
public class BranchLinkLauncher {

    /** The link parameter that carries an assignment link's Avalon token. */
    static final String AVALON_TOKEN_PARAM = "avalonToken";

    private static final String[] LINK_DOMAINS = {"app.link", "test-app.link", "bnc.lt"};

    /**
     * Calls back with the link's data, or with the error when the link cannot be read. Without a
     * Branch link (a screen not opened from one, or opened with a file) nothing is called.
     */
    public void resumeFromLink(Uri link, Activity activity,
                               Function2<BranchLinkData, Throwable, Unit> callback) {
        if (!isBranchLink(link) || activity == null || activity.isFinishing()) {
            return;
        }
        BranchLinkData data;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            if (link.isHierarchical()) {
                for (String name : link.getQueryParameterNames()) {
                    params.put(name, link.getQueryParameter(name));
                }
            }
            data = new BranchLinkData(link, params);
            // An assignment link's token is kept until the download screen uses it.
            String avalonToken = params.get(AVALON_TOKEN_PARAM);
            if (avalonToken != null && !avalonToken.isEmpty()) {
                ReaderPreferencesMgr.getAvalonToken(activity).setToken(avalonToken);
            }
        } catch (RuntimeException e) {
            callback.invoke(null, e);
            return;
        }
        callback.invoke(data, null);
    }

    static boolean isBranchLink(Uri link) {
        if (link == null || link.getHost() == null
                || !("https".equals(link.getScheme()) || "http".equals(link.getScheme()))) {
            return false;
        }
        String host = link.getHost().toLowerCase(java.util.Locale.ROOT);
        for (String domain : LINK_DOMAINS) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}
