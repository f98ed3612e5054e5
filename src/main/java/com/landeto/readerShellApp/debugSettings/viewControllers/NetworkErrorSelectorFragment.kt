/*
 * Debug screen with switches that turn network error flags on or off for login, library,
 * assignments and annotation sync. The layout is inflated in onCreateView. Then setupViews binds
 * the four switches, sets each from its matching NetworkErrorStates flag and attaches a click
 * listener. One NetworkErrorStates instance is shared by all four listeners, and each click writes
 * that switch's checked state back to its flag.
 */
package com.landeto.readerShellApp.debugSettings.viewControllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.fragment.app.Fragment
import com.landeto.readerShellApp.R
import debugstate.NetworkErrorStates

class NetworkErrorSelectorFragment : Fragment() {
    private lateinit var loginSwitch: Switch
    private lateinit var librarySwitch: Switch
    private lateinit var assignmentsSwitch: Switch
    private lateinit var annotationSyncSwitch: Switch

    private fun setupViews(view: View) {
        // Each lookup throws if the layout lacks the id, so these ids must exist in
        // network_error_selector.
        loginSwitch = view.findViewById<Switch>(R.id.login_switch)!!
        librarySwitch = view.findViewById<Switch>(R.id.library_switch)!!
        assignmentsSwitch = view.findViewById<Switch>(R.id.assignments_switch)!!
        annotationSyncSwitch = view.findViewById<Switch>(R.id.annotation_sync_switch)!!

        // With no context the switches keep their layout defaults and clicks store nothing.
        context?.let {
            val networkErrorStates = NetworkErrorStates(it)
            loginSwitch.isChecked = networkErrorStates.isLoginErrorEnabled()
            librarySwitch.isChecked = networkErrorStates.isLibraryErrorEnabled()
            assignmentsSwitch.isChecked = networkErrorStates.isAssignmentsErrorEnabled()
            annotationSyncSwitch.isChecked = networkErrorStates.isAnnotationSyncErrorEnabled()
            // Here this is the fragment, passed on so the handler can read the switch that was
            // clicked.
            loginSwitch.setOnClickListener { onLoginSwitchClick(networkErrorStates, this) }
            librarySwitch.setOnClickListener { onLibrarySwitchClick(networkErrorStates, this) }
            assignmentsSwitch.setOnClickListener { onAssignmentsSwitchClick(networkErrorStates,
                    this) }
            annotationSyncSwitch.setOnClickListener { onAnnotationSyncSwitchClick(networkErrorStates,
                    this) }
        }
    }

    /**
     * A click listener runs after the switch toggles, so isChecked is already the new state to
     * store. The other three handlers follow the same pattern.
     */
    private fun onLoginSwitchClick(
      networkErrorStates: NetworkErrorStates,
      fragment: NetworkErrorSelectorFragment
    ) {
        networkErrorStates.setLoginErrorEnabled(fragment.loginSwitch.isChecked)
    }

    private fun onLibrarySwitchClick(
      networkErrorStates: NetworkErrorStates,
      fragment: NetworkErrorSelectorFragment
    ) {
        networkErrorStates.setLibraryErrorEnabled(fragment.librarySwitch.isChecked)
    }

    private fun onAssignmentsSwitchClick(
      networkErrorStates: NetworkErrorStates,
      fragment: NetworkErrorSelectorFragment
    ) {
        networkErrorStates.setAssignmentsErrorEnabled(fragment.assignmentsSwitch.isChecked)
    }

    private fun onAnnotationSyncSwitchClick(
      networkErrorStates: NetworkErrorStates,
      fragment: NetworkErrorSelectorFragment
    ) {
        networkErrorStates.setAnnotationSyncErrorEnabled(fragment.annotationSyncSwitch.isChecked)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val networkErrorViewController = inflater.inflate(
                R.layout.network_error_selector,
                container, false
        )

        networkErrorViewController?.let {
            setupViews(networkErrorViewController)
            return@onCreateView networkErrorViewController
        }

        return null
    }
}
