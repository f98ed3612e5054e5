/*
 * Shows a recharge welcome screen built from an intent that carries an assignment type and a
 * bookless flag. The screen labels the type in bold, hides or dims the reader button to match, and
 * routes its three buttons to a reader launch, a probe launch or closing the screen. onCreate
 * first asks the process-death view model whether this is a restore after the process was killed.
 * If it is, the screen restarts the task at the app's exit activity instead. Otherwise it sets the
 * disabled operation mode and finishes the probe pager and renderer activities, wires the buttons,
 * and calls setInitialized last.
 */
package com.landeto.avalonSdk.views.welcome

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import androidx.activity.viewModels
import com.landeto.avalonSdk.R
import com.landeto.avalonSdk.analytics.ScreenViews
import com.landeto.avalonSdk.databinding.ConstraintLayoutViewBinding
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.avalonSdk.launcher.LaunchMode
import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.probeRendererOperationModes.DisabledMode
import com.landeto.avalonSdk.probeRendererOperationModes.OperationMode
import com.landeto.avalonSdk.views.AvalonBaseActivity
import com.landeto.avalonSdk.views.AvalonProcessDeathViewModel
import com.landeto.common.exceptions.ViewBindingException
import com.landeto.ePubReader.android.internal.AppData
import com.landeto.ePubReader.android.viewRenderer.utils.edgeToEdgeSystemBars

internal class WelcomeToRechargeActivity : AvalonBaseActivity() {

    private var _binding: ConstraintLayoutViewBinding? = null
    /**
     * Reading binding before onCreate assigns _binding throws ViewBindingException instead of
     * failing with a null pointer.
     */
    private val binding get() = _binding ?: throw ViewBindingException("Error binding WelcomeToRechargeActivity")
    private val avalonProcessDeathViewModel: AvalonProcessDeathViewModel by viewModels()

    /**
     * Builds "<assignment_type text> <type label>" with only the label bold.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold from spreading to text inserted at either edge.
     */
    private fun getFormattedType(assignmentType: AVAssignmentType): Spanned {
        val typeLabel = when (assignmentType) {
            AVAssignmentType.SMARTBOOK -> getString(R.string.assignment_type_smart_recharge)
            AVAssignmentType.A2 -> getString(R.string.assignment_type_ala_recharge)
        }
        val start = getString(R.string.assignment_type)

        return SpannableStringBuilder(start).also {
            it.append(" ")
            it.append(typeLabel, StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun getTrackingName(): String? {
        return ScreenViews.ANALYTICS_SCREEN_RECHARGE_WELCOME
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ConstraintLayoutViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        edgeToEdgeSystemBars(binding.root)
        // On a restore after process death, the task is cleared and the exit activity started. The
        // early return skips the extras, the mode change and setInitialized.
        if (avalonProcessDeathViewModel.hasProcessDeathOccurred(savedInstanceState)) {
            startActivity(
                Intent(this, AppData.instance().exitActivity).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            finish()
            return
        }
        val extras = intent.extras
        if (extras != null && extras.containsKey(ASSIGNMENT_TYPE_EXTRA_KEY)) {
            // A missing string or a name that matches no constant makes valueOf throw
            // IllegalArgumentException, so callers should build this intent with getIntent.
            val assignmentType = AVAssignmentType.valueOf(extras.getString(ASSIGNMENT_TYPE_EXTRA_KEY) ?: "")
            binding.subtitleText.text = getFormattedType(assignmentType)
            // INVISIBLE hides the reader button but keeps its layout space, unlike GONE.
            if (assignmentType == AVAssignmentType.A2) {
                binding.secondButton.visibility = View.INVISIBLE
            }
        }
        // Runs after the type block. For A2 the button is already invisible, so the enabled and
        // alpha changes only matter when it is shown. Without this key, the layout's own defaults
        // stay.
        if (extras != null && extras.containsKey(ASSIGNMENT_IS_BOOKLESS)) {
            val isBookless = extras.getBoolean(ASSIGNMENT_IS_BOOKLESS, false)
            if (isBookless) {
                binding.titleText.visibility = View.VISIBLE
                binding.secondButton.isEnabled = false
                binding.secondButton.alpha = 0.5f
            } else {
                binding.titleText.visibility = View.GONE
                binding.secondButton.isEnabled = true
                binding.secondButton.alpha = 1f
            }
        }
        // Runs on every non-restored creation, before any button can launch the reader or the
        // probe.
        OperationMode.instance = DisabledMode()
        AvalonCore.instance().finishProbePagerActivity()
        AvalonCore.instance().finishRendererActivity()
        binding.secondButton.setOnClickListener {
            AvalonCore.instance().launch(LaunchMode.READER, this)
        }
        binding.thirdButton.setOnClickListener {
            AvalonCore.instance().launch(LaunchMode.PROBE, this)
        }
        binding.firstButton.setOnClickListener {
            finish()
        }
        // Reached only when the process-death branch did not return, so it marks a completed
        // setup.
        avalonProcessDeathViewModel.setInitialized()
    }

    companion object {
        private const val ASSIGNMENT_TYPE_EXTRA_KEY = "assignmentTypeExtraKey"
        private const val ASSIGNMENT_IS_BOOKLESS = "assignmentIsBookless"
        @JvmStatic
        fun getIntent(context: Context?, assignmentType: AVAssignmentType, isBookless: Boolean): Intent {
            val b = Bundle()
            b.putString(ASSIGNMENT_TYPE_EXTRA_KEY, assignmentType.name)
            b.putBoolean(ASSIGNMENT_IS_BOOKLESS, isBookless)
            val intent = Intent(context, WelcomeToRechargeActivity::class.java)
            intent.putExtras(b)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }
    }
}
