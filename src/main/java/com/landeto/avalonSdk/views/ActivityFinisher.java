package com.landeto.avalonSdk.views;

import com.landeto.avalonSdk.internal.PostLaunchAction;

/**
 * This is a post-launch action that closes the ProbeActivity.
 */
public final class ActivityFinisher implements PostLaunchAction {
    public final ProbeActivity activity;

    public ActivityFinisher(ProbeActivity activity){
        this.activity = activity;
    }

    /**
     * Closes the ProbeActivity instance.
     */
    @Override
    public void onLaunchComplete() {
        // Called as the launch's completion hook, so the ProbeActivity stays open until then.
        activity.finish();
    }
}
