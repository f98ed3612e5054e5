/*
 * Debug screen with one switch that shows and changes whether assignment access is enabled through
 * AssignmentAccessChecker. The switch is bound in onViewCreated, once the view exists, and each
 * click stores the switch's new checked state.
 */
package com.landeto.readerShellApp.debugSettings.viewControllers

import android.os.Bundle
import android.view.View
import android.widget.Switch
import androidx.fragment.app.Fragment
import com.landeto.readerShellApp.R
import debugstate.AssignmentAccessChecker

internal class FeatureFlagsSelectorFragment : Fragment(R.layout.feature_flag_selector) {
    private lateinit var assignmentsSwitch: Switch

    private fun setupViews(view: View) {
        assignmentsSwitch = view.findViewById<Switch>(R.id.feature_flag_assignments_switch)!!

        // Without an attached context the switch keeps its layout default and gets no listener.
        context?.let {
            val featureFlagsState = AssignmentAccessChecker(it)
            assignmentsSwitch.isChecked = featureFlagsState.isAccessEnabled()
            assignmentsSwitch.setOnClickListener {
                onAssignmentsSwitchClick(featureFlagsState, this)
            }
        }
    }

    private fun onAssignmentsSwitchClick(
      featureFlagsState: AssignmentAccessChecker,
      fragment: FeatureFlagsSelectorFragment
    ) {
        featureFlagsState.setAccessEnabled(fragment.assignmentsSwitch.isChecked)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }
}
