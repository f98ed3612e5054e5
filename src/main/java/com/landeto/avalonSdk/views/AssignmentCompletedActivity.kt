/*
 * Shows the end-of-assignment summary: a fixed 100 percent progress label and, when the intent
 * carries accuracy data, a numerator/denominator ratio, bulleted improvement tips picked by
 * accuracy band, and bulleted names of challenging learning objectives. onCreate first asks the
 * process-death view model whether the activity is being recreated without having been set up in
 * this process; if so, it restarts at the exit activity and stops. Otherwise it parses the intent
 * into assignmentData, which the populate methods and onReview read later, so they depend on that
 * parse. Both buttons and the back gesture lead to either onReview or onExit.
 */
package com.landeto.avalonSdk.views

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BulletSpan
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import com.mh.readanywhere.models.ProgressXApiStatement
import com.landeto.avalonSdk.R
import com.landeto.avalonSdk.databinding.ActivityAssignmentCompletedBinding
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.avalonSdk.internal.AvalonExit
import com.landeto.avalonSdk.util.HostEnvironment
import com.landeto.avalonSdk.views.utils.AssignmentCompletedData
import com.landeto.avalonSdk.views.utils.ImprovementSuggestion
import com.landeto.avalonSdk.views.welcome.WelcomeToRechargeActivity
import com.landeto.common.generalInterfaces.ResultAction
import com.landeto.ePubReader.android.internal.AppData
import com.landeto.ePubReader.android.viewRenderer.utils.edgeToEdgeSystemBars

// Screen shown after the user completes an assignment

class AssignmentCompletedActivity : AvalonBaseActivity(), View.OnClickListener {
    /**
     * Inflated at the top of onCreate, before any other access; reading it earlier throws because
     * it is lateinit.
     */
    private lateinit var binding: ActivityAssignmentCompletedBinding

    // Handle Process death within the activity, using the default viewModels delegate.
    private val avalonProcessDeathViewModel: AvalonProcessDeathViewModel by viewModels()

    /**
     * Assigned only after the process-death check passes; on the restart path it is never set.
     */
    private lateinit var assignmentData: AssignmentCompletedData

    /**
     * Scales a 0–1 fraction and truncates toward zero, so 2/3 gives 66.67 and then 66.
     */
    private fun convertToPercentage(rawPercentage: Double): Int =
        (100 * rawPercentage).toInt()

    private fun onExit() {
        // The probe pager is finished before the exit callback is registered.
        AvalonCore.instance().finishProbePagerActivity()

        // The outcome arrives through the callback. This activity finishes, then the host's exit
        // intent is built, and extras are added only when the result and its exit bundle are both
        // non-null.
        AvalonCore.instance().onAvalonExit(object : ResultAction<Boolean> {
            override fun performAction(withResult: Boolean?) {
                finish()
                val exitIntent = HostEnvironment.instance().getIntentForExitAssignment(this@AssignmentCompletedActivity)
                withResult?.let {
                    AvalonExit.getExitInfoBundle(it)?.let {
                        exitIntent.putExtras(it)
                    }
                }
                startActivity(exitIntent)
            }
        })
    }

    /**
     * Forwards the type and bookless flag from assignmentData, then finishes so that back does not
     * return to this summary.
     */
    private fun onReview() {
        startActivity(
            WelcomeToRechargeActivity.getIntent(
                context = this,
                assignmentType = assignmentData.assignmentType,
                isBookless = assignmentData.isBookless
            )
        )

        finish()
    }

    private fun populateChallengingTopics() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        binding.challengingTopicsContainer.removeAllViews()
        // Objective IDs with no lookup result or no name are dropped, so positions and totals
        // count only the names actually shown.
        val topicNames = assignmentData
            .improvementLOs
            .mapNotNull { AvalonCore.launcherParams().contents.getLearnObjectiveById(it)?.name }
        topicNames
            .forEachIndexed { index, value ->
                val position = index + 1
                val bulletedValue = SpannableString(value).apply {
                    setSpan(BulletSpan(16), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                val view = TextView(this).apply {
                    text = bulletedValue
                    setTextColor(context.getColor(R.color.avalon_completion_text))
                    textSize = 16f
                    // Spoken as position of total, for example item 2 of 3, using the filtered
                    // list size.
                    contentDescription = getString(R.string.accessible_list_item, position, topicNames.size, value)
                }
                binding.challengingTopicsContainer.addView(view)
            }
    }

    private fun populateImprovementSuggestions(accuracy: Int) {
        // Takes the first band whose inclusive range holds the accuracy. An accuracy outside 0–100
        // matches no band and falls back to the single no-suggestions string.
        val strings = improvementSuggestions
            .firstOrNull { accuracy in it.lowerMargin..it.higherMargin }
            ?.resourceIds
            ?.map { resId -> getString(resId) }
            ?: listOf(getString(R.string.improvement_no_suggestions))

        binding.improvementSuggestionsContainer.removeAllViews()
        strings.forEachIndexed { index, value ->
            val position = index + 1
            val bulletedValue = SpannableString(value).apply {
                setSpan(BulletSpan(16), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val view = TextView(this).apply {
                text = bulletedValue
                setTextColor(context.getColor(R.color.avalon_completion_text))
                textSize = 16f
                contentDescription = getString(R.string.accessible_list_item, position, strings.size, value)
            }
            binding.improvementSuggestionsContainer.addView(view)
        }
    }

    /**
     * Route-style name this screen reports for tracking.
     */
    override fun getTrackingName(): String = "/assignmentCompleted"

    private fun setProgress(progress: Double) {
        val percentage = convertToPercentage(progress)
        val text = getString(R.string.avalon_completion_progress_percentage, percentage)
        binding.tvProgress.text = text
    }


    /**
     * A null view or any other id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_start_recharge -> onReview()
            R.id.btn_exit -> onExit()
        }
    }

    companion object {
        private val improvementSuggestionsLow =
            listOf(
                R.string.improvement_suggestion_low_1,
                R.string.improvement_suggestion_low_2,
                R.string.improvement_suggestion_low_3
            )
        private val improvementSuggestionsMedium =
            listOf(
                R.string.improvement_suggestion_medium_1,
                R.string.improvement_suggestion_medium_2,
                R.string.improvement_suggestion_medium_3
            )
        private val improvementSuggestionsHigh =
            listOf(
                R.string.improvement_suggestion_high_1,
                R.string.improvement_suggestion_high_2,
                R.string.improvement_suggestion_high_3
            )

        /**
         * The bands are inclusive and contiguous over 0–100 without overlap, so list order does
         * not change which band matches.
         */
        private val improvementSuggestions =
            listOf(
                ImprovementSuggestion(0, 25, improvementSuggestionsLow),
                ImprovementSuggestion(26, 50, improvementSuggestionsMedium),
                ImprovementSuggestion(51, 100, improvementSuggestionsHigh)
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAssignmentCompletedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        edgeToEdgeSystemBars(this, binding.root)

        // If we detect process death at this point in the flow, send the user to the exit activity
        if (avalonProcessDeathViewModel.hasProcessDeathOccurred(savedInstanceState)) {
            // CLEAR_TASK combined with NEW_TASK drops the existing task, so the exit activity
            // becomes its root.
            startActivity(
                Intent(
                    this,
                    AppData.instance().exitActivity
                ).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
            finish()
            // Returning here skips setInitialized, so the flag stays false for this view model.
            return
        }

        binding.btnStartRecharge.setOnClickListener(this)
        binding.btnExit.setOnClickListener(this)

        intent.run {
            assignmentData = AssignmentCompletedData.create(this)
        }
        // Completion is always reported as 1.0, shown as 100%, and the completed statement is sent
        // on every onCreate that gets past the check.
        setProgress(1.0)
        ProgressXApiStatement.sendCompletedStatement(this, 1.0)

        // Accuracy is only displayed when it is available; its percentage selects the improvement suggestions.
        if (assignmentData.accuracyAvailable) {
            val numerator = assignmentData.numeratorRatio
            val denominator = assignmentData.denominatorRatio
            binding.accuracy.text = getString(R.string.completion_ratio_string, numerator, denominator)
            // Divides in Double. For example, 3/4 gives 75, which is the high band. A zero
            // denominator yields NaN (toInt 0, low band) or Infinity (Int.MAX_VALUE, no band,
            // fallback text).
            val accuracy = convertToPercentage(numerator.toDouble() / denominator)

            binding.accuracy.visibility = View.VISIBLE
            binding.accuracyLabel.visibility = View.VISIBLE

            // Probe-only runs hide the suggestions but still list the challenging topics below.
            if (assignmentData.isProbeOnly) {
                binding.improvementTextContainer.visibility = View.GONE
            } else {
                populateImprovementSuggestions(accuracy)
            }

            populateChallengingTopics()
        } else {
            binding.accuracy.visibility = View.GONE
            binding.accuracyLabel.visibility = View.GONE
        }

        // Back is routed to onExit, so it follows the same host exit path as the exit button
        // instead of a plain finish.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onExit()
                }
            }
        )
        // Marked last, after setup completes. Because the view model survives configuration
        // changes, a later recreation with saved state in the same process is not treated as
        // process death.
        avalonProcessDeathViewModel.setInitialized()
    }
}
