/*
 * Populates the welcome activity's views from the launch Parameters and a freshly built
 * WelcomeScreenData. The companion factory picks a concrete subclass from the assignment type.
 * Each subclass supplies the resource for its type label and may override fillScreen, calling the
 * base version first so that its own view changes are applied afterwards. Visible text and the
 * matching accessibility descriptions are set side by side, so both come from the same screen
 * data.
 */
package com.landeto.avalonSdk.views.welcome

import android.view.View
import com.landeto.avalonSdk.R
import com.landeto.avalonSdk.databinding.WelcomeActivityBinding
import com.landeto.avalonSdk.models.events.enums.AvalonAssignmentMode
import com.landeto.avalonSdk.views.welcome.WelcomeToAssignmentActivity.Parameters
import java.util.Locale

abstract class WelcomeScreenFiller(val welcomeActivityBinding: WelcomeActivityBinding, val parameters: Parameters, private val welcomeActivity: WelcomeToAssignmentActivity) {
    // This is called by generateAssignmentModeText
    abstract fun assignmentTypeLabelResId(): Int
    open fun fillScreen() {
        welcomeActivityBinding.assignmentTitle.text = parameters.assignmentTitle
        welcomeActivityBinding.assignmentModeLabel.text = generateAssignmentModeText()
        // Each call builds new screen data, so the assessment state is read again every time the
        // screen is filled.
        val screenData = WelcomeScreenData.create(parameters)

        // A returning learner sees a completed/total ratio, while a first launch shows only the
        // total next to the plain concepts label.
        if (screenData.wasAnyQuestionAnswered) {
            welcomeActivityBinding.welcomeHeading.text = welcomeActivity.getString(R.string.welcome_heading_relaunch)
            welcomeActivityBinding.conceptCount.text = screenData.formatCompletionRatio(welcomeActivity)
            welcomeActivityBinding.conceptsGroup.contentDescription = welcomeActivity.applicationContext.getString(R.string.accessibility_assignment_num_concepts_completed, screenData.numCompletedConcepts, screenData.totalConcepts)
        }
        else {
            welcomeActivityBinding.welcomeHeading.text = welcomeActivity.getString(R.string.welcome_heading_first_launch)
            welcomeActivityBinding.conceptCount.text = String.format(Locale.getDefault(), screenData.totalConcepts.toString())
            welcomeActivityBinding.conceptsLabel.setText(R.string.welcome_concepts_label)
            welcomeActivityBinding.conceptsGroup.contentDescription = welcomeActivity.applicationContext.getString(R.string.accessibility_assignment_num_concepts, screenData.totalConcepts)
        }
        // Bookless assignments keep the book button visible but disable it and dim it to half
        // opacity. The else branch sets the enabled state and alpha explicitly, so neither depends
        // on the layout defaults.
        if (parameters.isBookless) {
            welcomeActivityBinding.booklessNotice.visibility = View.VISIBLE
            welcomeActivityBinding.bookButton.isEnabled = false
            welcomeActivityBinding.bookButton.alpha = 0.5f
        }
        else {
            welcomeActivityBinding.booklessNotice.visibility = View.GONE
            welcomeActivityBinding.bookButton.isEnabled = true
            welcomeActivityBinding.bookButton.alpha = 1.0f
        }
        // With no due date, both formatted values are null, so the group gets no description and
        // the date and time texts are cleared.
        welcomeActivityBinding.dueDateGroup.contentDescription = if (screenData.formattedDueDate == null || screenData.formattedDueTime == null) null else welcomeActivity.applicationContext.getString(R.string.accessibility_assignment_due_date, screenData.formattedDueDate, screenData.formattedDueTime)
        welcomeActivityBinding.estimateGroup.contentDescription = welcomeActivity.applicationContext.getString(R.string.accessibility_assignment_estimate, screenData.formatRemainingTimeForTTS(welcomeActivity))
        welcomeActivityBinding.remainingTime.text = screenData.formatRemainingTime(welcomeActivity)
        welcomeActivityBinding.dueDate.text = screenData.formattedDueDate
        welcomeActivityBinding.dueTime.text = screenData.formattedDueTime
    }

    /**
     * Joins the subclass's type label and the mode label with a space. A mode other than
     * NEW_MATERIAL or REVIEW leaves just the type label followed by a trailing space.
     */
    private fun generateAssignmentModeText(): String {
        val label = StringBuilder()
        label.append(welcomeActivity.getString(assignmentTypeLabelResId()))
        label.append(" ")
        if (parameters.assignmentMode == AvalonAssignmentMode.NEW_MATERIAL) {
            label.append(welcomeActivity.getString(R.string.welcome_assignment_label))
        } else if (parameters.assignmentMode == AvalonAssignmentMode.REVIEW) {
            label.append(welcomeActivity.getString(R.string.welcome_review_label))
        }

        return label.toString()
    }

    companion object {
        fun create(binding: WelcomeActivityBinding, params: Parameters, activity: WelcomeToAssignmentActivity): WelcomeScreenFiller {
            val result: WelcomeScreenFiller

            // Matching ignores case, so "smartbook" also selects WelcomeToSmartbookScreenFiller. A
            // null assignment type throws NullPointerException, and any other type throws
            // IllegalArgumentException.
            when (params.assignmentType!!.uppercase(Locale.getDefault())) {
                "SMARTBOOK" -> result =
                        WelcomeToSmartbookScreenFiller(binding, params, activity)
                "A2" -> result =
                        WelcomeToAlaScreenFiller(binding, params, activity)
                else -> throw IllegalArgumentException("Assignment of unknown type passed to the Welcome screen.")
            }

            return result
        }
    }

}
