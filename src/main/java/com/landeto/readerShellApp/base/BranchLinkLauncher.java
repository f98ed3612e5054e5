package com.landeto.readerShellApp.base;

import android.app.Activity;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Reads the deep link a screen was opened or resumed with. The Branch service that resolves its
 * links is not part of this build (io.branch.referral is a stand-in), so the link's own query
 * parameters are its data.
 */
public class BranchLinkLauncher {

    /**
     * Calls back with the link's data, or with the error when the link cannot be read. Without a
     * link (a screen not opened from one) nothing is called.
     */
    public void resumeFromLink(Uri link, Activity activity,
                               Function2<BranchLinkData, Throwable, Unit> callback) {
        if (link == null || activity == null || activity.isFinishing()) {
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
        } catch (RuntimeException e) {
            callback.invoke(null, e);
            return;
        }
        callback.invoke(data, null);
    }
}
