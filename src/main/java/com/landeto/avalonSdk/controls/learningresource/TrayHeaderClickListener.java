/*
 * Handles taps on two kinds of tray views, and the constructor's argument order chooses the
 * behaviour. With the listener first (mode 0), a tap reports that the text resource was picked.
 * With the tray first (mode 1), a tap toggles the tray with animation and then reports a
 * dismissal.
 */
package com.landeto.avalonSdk.controls.learningresource;

import android.view.View;

public final class TrayHeaderClickListener implements View.OnClickListener {
    public final LearningResourceTray tray;

    public final LearningResourceTrayListener listener;

    public final int mode;


    public TrayHeaderClickListener(LearningResourceTrayListener listener, LearningResourceTray tray) {
        this.mode = 0;
        this.listener = listener;
        this.tray = tray;
    }

    public TrayHeaderClickListener(LearningResourceTray tray, LearningResourceTrayListener listener) {
        this.mode = 1;
        this.tray = tray;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int code = LearningResourceTray.DEFAULT_CODE;

        switch(this.mode) {
            case 0:
                this.listener.onTextResourceSelected(this.tray);
                break;

            default:
                this.tray.toggle(true);
                this.listener.onTrayDismissed();
                break;
        }
    }
}
