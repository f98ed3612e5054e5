/*
 * Turns a tap on a tray button into a listener call that passes the owning tray and the resource
 * the button stands for. The mode is kept, but both branches make the same call, so topic-overview
 * and plain resource buttons reach the listener the same way.
 */
package com.landeto.avalonSdk.controls.learningresource;

import android.view.View;

import com.landeto.avalonSdk.models.spkgv6.LearningResource;

public final class LearningResourceClickListener implements View.OnClickListener {
    public static final int TOPIC_OVERVIEW = 0;
    public static final int RESOURCE = 1;

    public final LearningResourceTray tray;
    public final LearningResource resource;

    public final LearningResourceTrayListener listener;

    /**
     * Either TOPIC_OVERVIEW or RESOURCE, as passed by the tray's create method.
     */
    public final int mode;


    public LearningResourceClickListener(LearningResourceTrayListener listener, LearningResourceTray tray, LearningResource LearningResource, int mode) {
        this.mode = mode;
        this.listener = listener;
        this.tray = tray;
        this.resource = LearningResource;
    }

    @Override
    public void onClick(View view) {
        int code = LearningResourceTray.DEFAULT_CODE;

        switch(mode) {
            case 0:
                listener.onLearningResourceSelected(this.tray, this.resource);
                break;

            default:
                listener.onLearningResourceSelected(this.tray, this.resource);
                break;

        }
    }
}
