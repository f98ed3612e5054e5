/*
 * Runs after a tray expands or collapses, and can also act as a probe-activity action. After an
 * expand it refreshes the scroll arrows, since the strip's scrollable width is known only once it
 * is showing. After a collapse it tells the tray's listener that the tray was dismissed. As a
 * probe action it forces the tray open and records a forced-learning tray-opened event.
 */
package com.landeto.avalonSdk.controls.learningresource;

import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.internal.ProbeActivityAction;
import com.landeto.avalonSdk.util.AvalonTrackedEvent;
import com.landeto.avalonSdk.util.LRTraySource;
import com.landeto.avalonSdk.views.ProbeActivity;

public final class TrayAnimationCallback implements ProbeActivityAction {
    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    public final int mode;

    public final LearningResourceTray tray;


    public TrayAnimationCallback(LearningResourceTray tray, int mode) {
        this.mode = mode;
        this.tray = tray;
    }

    @Override
	public void performOnProbeActivity(ProbeActivity activity) {
        if(tray != null) {
            tray.setForcedOpen(true);
            if(AvalonCore.instance() != null
                    && AvalonCore.instance().getAnalytics() != null) {
                AvalonCore.instance()
                        .getAnalytics()
                        .trackEvent(AvalonTrackedEvent.getTrayOpenedEvent(LRTraySource.PROBE_FORCED_LEARNING));
            }
        }
    }

	public void onAnimationFinished() {
        int code = LearningResourceTray.DEFAULT_CODE;

        switch(this.mode) {
            case 0:
                tray.updateScrollArrows();
                break;

            default:
                // A tray with no parent stays silent, so collapsing a tray that was already
                // removed reports nothing.
                if (tray.getParent() != null) {
                    tray.listener.onTrayDismissed();
                }
                break;
        }
    }
}
