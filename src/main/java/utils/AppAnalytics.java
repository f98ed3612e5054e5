package utils;

import android.util.Log;

import com.landeto.common.analytics.Analytics;
import com.landeto.common.analytics.TrackedEvent;

/**
 * Where the app's screens report analytics events: to the tracker that was set, and to the log
 * when none was.
 */
public final class AppAnalytics {
    private static final String TAG = "AppAnalytics";

    private static volatile Analytics tracker;

    private AppAnalytics() {
    }

    public static void setTracker(Analytics analytics) {
        tracker = analytics;
    }

    public static void trackEvent(AnalyticsEvents event) {
        TrackedEvent trackedEvent = event.getTrackedEvent();
        Analytics current = tracker;
        if (current != null) {
            current.trackEvent(trackedEvent);
        } else {
            Log.i(TAG, trackedEvent.getCategory() + ": " + trackedEvent.getAction());
        }
    }
}
