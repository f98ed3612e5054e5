/*
 * Gathers assignment progress and the due date for the welcome screen and turns them into display
 * strings. The create factory reads the completed-concept count and the answered flag from the
 * Avalon assessment state manager. It takes the concept total and due date from the screen
 * parameters and passes all four to the private constructor. The format methods derive text from
 * that fixed state: a completed-over-total ratio, an estimated remaining time, and the due date
 * and time, which are null when no due date was given.
 */
package com.landeto.readerShellApp.avalon.views.welcome

import android.content.Context
import android.util.Log
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.readerShellApp.R
import errors.AvalonException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Helper class to hold and format data to use on the WelcomeToAssignmentActivity screen.
 */
class WelcomeScreenData private constructor(
    val wasAnyQuestionAnswered: Boolean
    , private val numCompletedConcepts: Int
    , val totalConcepts: Int
    , private val dueDate: Date?
) {
    fun formatCompletionRatio(context: Context): String {
        return "$numCompletedConcepts " +
                "${context.getString(R.string.ratio_divider)} " +
                "$totalConcepts"
    }

    /**
     * Allows 108 seconds per unfinished concept (90 × 1.2). For 50 concepts with 10 done, 40 × 108
     * = 4320 s, giving 1 hour and 720 / 60 = 12 minutes. The hours part is left out under an hour,
     * so 2 unfinished concepts give 216 s, shown as 3 minutes.
     */
    fun formatRemainingTime(context: Context): String {
        val totalTimeInSeconds =
            SECONDS_PER_LEARNING_OBJECTIVE * (totalConcepts - numCompletedConcepts) * CALIBRATION
        val hours = (totalTimeInSeconds / 3600).toInt()
        val minutes = totalTimeInSeconds.toInt() % 3600 / 60

        val sb = StringBuilder()
        if (hours > 0) {
            sb.append(hours)
                .append(context.getString(R.string.hours_suffix))
                .append(" ")
        }

        sb.append(minutes)
            .append(context.getString(R.string.minutes_suffix))

        return sb.toString()
    }

    fun getFormattedDueDate(): String? = dueDate?.let { DUE_DATE_FORMAT.format(it) }

    fun getFormattedDueTime(): String? = dueDate?.let { DUE_TIME_FORMAT.format(it) }

    companion object {
        private const val TAG = "WelcomeScreenData"

        /**
         * Both formats use the default locale and time zone: hh is a 12-hour clock, aa the AM/PM
         * marker and zzz the zone name.
         */
        private val DUE_DATE_FORMAT = SimpleDateFormat("MM/dd/yy")
        private val DUE_TIME_FORMAT = SimpleDateFormat("hh:mm aa zzz")

        private const val SECONDS_PER_LEARNING_OBJECTIVE = 90.0
        private const val CALIBRATION = 1.2

        /**
         * Creates and populates a WelcomeScreenData instance using the passed in view parameters
         * and the Avalon SDK when it is available and initialized.
         */
        @JvmStatic
        fun create(parameters: WelcomeToAssignmentActivity.Parameters): WelcomeScreenData {
            var wasAnyQuestionAnswered = false
            var completedConcepts = 0
            val numberOfLearningObjectives = parameters.numberOfLearningObjectives()

            try {
                val assessment = AvalonCore.instance().assessmentStateManager()
                completedConcepts = assessment.numCompletedConcepts()
                wasAnyQuestionAnswered = assessment.wasAnyQuestionAnswered()
            } catch (e: AvalonException) {
                e.printStackTrace()
                Log.e(TAG, "Error in create", e)
            }

            return WelcomeScreenData(
                wasAnyQuestionAnswered
                , completedConcepts
                , numberOfLearningObjectives
                , parameters.dueDate()
            )
        }
    }
}
