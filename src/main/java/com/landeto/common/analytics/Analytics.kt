package com.landeto.common.analytics

/**
 * A tracker of events, screen views and errors (MHEFirebaseAnalytics sends them to Firebase).
 */
interface Analytics {
    fun trackEvent(trackedEvent: TrackedEvent)

    fun trackView(screenView: ScreenView)

    fun trackError(trackedError: TrackedError)
}
