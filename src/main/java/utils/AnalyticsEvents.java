package utils;

import com.landeto.common.analytics.TrackedEvent;

/**
 * An event of the app that analytics counts. The no-argument one is the library screen being set
 * up (the app opened for a signed-in user).
 */
public final class AnalyticsEvents {
    static final String CATEGORY_APP = "app";
    static final String ACTION_LIBRARY_OPENED = "library opened";

    private final TrackedEvent trackedEvent;

    public AnalyticsEvents() {
        this(new TrackedEvent(CATEGORY_APP, ACTION_LIBRARY_OPENED));
    }

    public AnalyticsEvents(TrackedEvent trackedEvent) {
        this.trackedEvent = trackedEvent;
    }

    public TrackedEvent getTrackedEvent() {
        return trackedEvent;
    }
}
