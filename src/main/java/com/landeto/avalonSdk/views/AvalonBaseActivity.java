package com.landeto.avalonSdk.views;

import androidx.appcompat.app.AppCompatActivity;

import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.common.analytics.Analytics;
import com.landeto.common.analytics.ScreenView;

/**
 * The SDK's full-screen activities (welcome, recharge, completion): each names the screen it
 * shows, and that screen is tracked each time it comes to the front, through the analytics of
 * the current launch.
 */
public abstract class AvalonBaseActivity extends AppCompatActivity {

    /**
     * The screen's name for analytics; null tracks nothing.
     */
    protected abstract String getTrackingName();

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen();
    }

    private void trackScreen() {
        String trackingName = getTrackingName();
        AvalonCore core = AvalonCore.instance();
        if (trackingName == null || core == null) {
            return;
        }
        Analytics analytics = core.getAnalytics();
        if (analytics != null) {
            analytics.trackView(new ScreenView(this, trackingName));
        }
    }
}
