package com.landeto.readerShellApp.avalon.assignment

import android.content.Context
import android.util.Log
import com.landeto.common.analytics.Analytics
import com.landeto.common.analytics.ScreenView
import com.landeto.common.analytics.TrackedError
import com.landeto.common.analytics.TrackedEvent
import utils.AnalyticsEvents
import utils.AppAnalytics

/**
 * What the assignment list reports to the app's analytics (AppAnalytics, which logs the events
 * unless a tracker is set).
 */
object AssignmentAnalytics {
    private const val TAG = "AssignmentAnalytics"
    private const val CATEGORY_ASSIGNMENT = "assignment"

    /** The app's analytics as the assignment screens use it. */
    @JvmStatic
    fun forContext(context: Context): Analytics = object : Analytics {
        override fun trackEvent(trackedEvent: TrackedEvent) =
            AppAnalytics.trackEvent(AnalyticsEvents(trackedEvent))

        override fun trackView(screenView: ScreenView) {
            Log.i(TAG, "view: $screenView")
        }

        override fun trackError(trackedError: TrackedError) {
            Log.i(TAG, "error: $trackedError")
        }
    }

    /** The downloaded files of an assignment were removed. */
    @JvmStatic
    fun assignmentRemoved(title: String?) = TrackedEvent(CATEGORY_ASSIGNMENT, "assignment removed", title)

    /** A download of an assignment was started from the list. */
    @JvmStatic
    fun downloadStarted(title: String?) = TrackedEvent(CATEGORY_ASSIGNMENT, "download started", title)

    /** An assignment was opened from the list. */
    @JvmStatic
    fun assignmentOpened(title: String?) = TrackedEvent(CATEGORY_ASSIGNMENT, "assignment opened", title)
}
