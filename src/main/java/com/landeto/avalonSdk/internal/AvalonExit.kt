/*
 * Handles leaving the SDK. attemptToExit checks the stored progress and either exits at once or
 * first asks the user in a dialog whose confirm button exits. Exiting lets AvalonCore run its exit
 * step, and its callback then hides the keyboard, finishes the activity and starts the host's
 * return intent carrying the sync result. That result travels in a Bundle as an
 * AvalonFlagParcelable under one key, and getExitInfoFromBundle reads it back, giving null when
 * the bundle or the key is missing.
 */
package com.landeto.avalonSdk.internal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import androidx.appcompat.app.AlertDialog
import com.mh.readanywhere.models.hideSoftKeyboard
import com.landeto.avalonSdk.R
import com.landeto.avalonSdk.util.HostEnvironment
import com.landeto.common.theme.SDKPresentationStylePreference

internal class AvalonExit {

    companion object {

        private const val EXIT_INFO_BUNDLE_KEY = "avalon.exitInfoBundleKey"

        @JvmStatic
        fun attemptToExit(fromActivity: Activity) {
            if (shouldPromptUserBeforeExiting(fromActivity)) {
                promptUserBeforeExiting(fromActivity)
            } else {
                exitAvalon(fromActivity)
            }
        }

        @JvmStatic
        fun getExitInfoBundle (syncSuccessful: Boolean): Bundle {
            val returnBundle = Bundle()
            val avalonFlagParcelable = AvalonFlagParcelable(syncSuccessful)

            returnBundle.putParcelable(EXIT_INFO_BUNDLE_KEY, avalonFlagParcelable)

            return returnBundle
        }

        @JvmStatic
        fun getExitInfoFromBundle (bundle: Bundle?): AvalonFlagParcelable? {
            return if (bundle != null && bundle.containsKey(EXIT_INFO_BUNDLE_KEY)) {
                // The value stored under this key must be an AvalonFlagParcelable, or this cast throws.
                bundle.getParcelable<Parcelable>(EXIT_INFO_BUNDLE_KEY) as AvalonFlagParcelable
            } else {
                null
            }
        }

        private fun exitAvalon (fromActivity: Activity) {
            // The remaining steps run only inside the callback given to onAvalonExit, so the
            // activity stays open until AvalonCore calls back.
            AvalonCore.instance().onAvalonExit {
                hideSoftKeyboard(fromActivity, 0.0)
                fromActivity.finish()

                val returnIntent = HostEnvironment.instance().getIntentForExitAssignment(fromActivity)

                // Pass a bundle extra with the sync result
                val bundle = getExitInfoBundle(it ?: false)
                if (bundle != null) {
                    returnIntent.putExtras(bundle)
                }

                fromActivity.startActivity(returnIntent)
            }
        }

        private fun isAssignmentComplete(context: Context): Boolean {
            // Counts as complete only when the stored progress is exactly 1.0. An absent key reads
            // as 0.0, so with no saved progress the assignment counts as incomplete and the prompt
            // is shown.
            return PreferenceManager.getDefaultSharedPreferences(context).getFloat("com.landeto.avalonSdk.util.KEY_PROGRESS", 0.0f) == 1.0f
        }

        private fun promptUserBeforeExiting(activity: Activity) {
                val alertBuilder = AlertDialog.Builder(SDKPresentationStylePreference.createStyledContext(activity))

                // Set the alert dialog message
                alertBuilder.setMessage(R.string.early_exit_alert_message)

                // Add a positive button to the alert dialog with an onClick listener
                alertBuilder.setPositiveButton(R.string.early_exit_positive) { _, _ -> exitAvalon(activity) }

                // Add a negative button to the alert dialog with an onClick listener
                alertBuilder.setNegativeButton(R.string.early_exit_negative) { _, _ -> }

                val alert = alertBuilder.create()

                // Set color for buttons once the dialog is shown.
                alert.setOnShowListener {
                    val specC3Color = activity.getColor(com.landeto.probedecklib.R.color.spec_c3)
                    // AlertDialog buttons are only available after show, which is why the colors
                    // are applied in this listener rather than right after create.
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(specC3Color)
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(specC3Color)
                    alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(specC3Color)
                }

                // Finally, display the alert dialog
                alert.show()
        }

        private fun shouldPromptUserBeforeExiting(context: Context): Boolean {
            // Prompting is the inverse of completion, so any progress short of 1.0, such as 0.5,
            // makes the user confirm first.
            return !isAssignmentComplete(context)
        }

    }

}
