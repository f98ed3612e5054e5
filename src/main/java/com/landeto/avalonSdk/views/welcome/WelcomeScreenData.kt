/*
 * Builds immutable, display-ready figures for the assignment welcome screen: completed and total
 * concept counts, whether any question was answered, an estimated remaining time and the due date.
 * The only way in is the create factory, which reads the assessment state manager from AvalonCore
 * and falls back to zero completed and no answers when that read throws. All time values are
 * derived once in the constructor, and the formatters turn them into text with a Context on
 * request.
 */
package com.landeto.avalonSdk.views.welcome

import android.content.Context
import com.landeto.avalonSdk.R
import com.landeto.avalonSdk.assessmentState.Exceptions.AssessmentStateException
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.avalonSdk.views.welcome.WelcomeToAssignmentActivity.Parameters
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.JvmStatic

class WelcomeScreenData private constructor(val wasAnyQuestionAnswered: Boolean, val numCompletedConcepts: Int, val totalConcepts: Int, private val dueDate: Date?) {
    /**
     * The estimate is remaining concepts × 90 s × 1.2, so 108 s per concept; e.g. 10 total with 4
     * done gives 6 × 108 = 648 s, which is 0 hours and 10 minutes.
     */
    private val remainingConcepts = totalConcepts - numCompletedConcepts
    private val remainingTimeInSeconds = remainingConcepts * SECONDS_PER_LEARNING_OBJECTIVE * CALIBRATION
    /**
     * Hours are truncated, and minutes are what is left after whole hours; e.g. 4320 s gives 1
     * hour and 12 minutes.
     */
    private val hours = (remainingTimeInSeconds / 3600).toInt()
    private val minutes = remainingTimeInSeconds.toInt() % 3600 / 60

    fun formatCompletionRatio(context: Context) = "$numCompletedConcepts ${context.getString(R.string.ratio_divider)} $totalConcepts"

    fun formatRemainingTime(context: Context): String {
        val builder = StringBuilder(" ")
        if (hours > 0) {
            builder.append(hours)
            builder.append(context.getString(R.string.hours_suffix))
            builder.append(" ")
        }
        builder.append(minutes).append(context.getString(R.string.minutes_suffix))
        return builder.toString()
    }

    /**
     * Uses the same hour and minute split as formatRemainingTime, but with plural resources so
     * screen readers hear full words; minutes are always included, even when zero.
     */
    fun formatRemainingTimeForTTS(context: Context): String {
        val builder = StringBuilder(" ")
        if (hours > 0) {
            builder.append(context.resources.getQuantityString(R.plurals.hours, hours, hours))
            builder.append(" ")
        }
        builder.append(context.resources.getQuantityString(R.plurals.minutes, minutes, minutes))
        return builder.toString()
    }

    /**
     * Both values are null exactly when no due date was passed in.
     */
    val formattedDueDate: String? get() = dueDate?.let { DUE_DATE_FORMAT.format(it) }
    val formattedDueTime: String? get() = dueDate?.let { DUE_TIME_FORMAT.format(it) }
    companion object {
        private const val SECONDS_PER_LEARNING_OBJECTIVE = 90.0
        private const val CALIBRATION = 1.2
        private val DUE_DATE_FORMAT = SimpleDateFormat("MM/dd/yy")
        private val DUE_TIME_FORMAT = SimpleDateFormat("hh:mm aa zzz")
        private const val TAG = "WelcomeScreenData"
        /**
         * Prepares immutable screen data based on the current state
         * in the assessment state manager.
         */
        @JvmStatic
        fun create(parameters: Parameters): WelcomeScreenData {
            val totalLearningObjectives = parameters.numberOfLearningObjectives
            var completedConceptCount = 0
            var wasAnyQuestionAnswered = false
            // If this read fails, the count stays at zero and no answer is recorded, so the screen
            // falls back to its first-launch wording.
            try {
                val asm = AvalonCore.instance().assessmentStateManager()
                completedConceptCount = asm.assessmentState.completedLearningObjectiveCount
                wasAnyQuestionAnswered = asm.assessmentState.hasLearnerAnsweredAnyQuestion()
            } catch (e: AssessmentStateException) {
                e.printStackTrace()
                LogInstrumentation.e(TAG, "Error in create", e)
            }
            return WelcomeScreenData(wasAnyQuestionAnswered, completedConceptCount, totalLearningObjectives, parameters.dueDate)
        }
    }
}
