package com.landeto.avalonSdk.views.utils

import android.app.Activity
import android.preference.PreferenceManager
import android.widget.Button
import com.landeto.avalonSdk.R
import com.landeto.avalonSdk.util.ViewUtils

/**
 * Explains the probe cards (answer, say how sure you are, read the result, go on) the first time
 * a learner opens the probes; after that it is not shown again.
 */
class ProbeTutorialDialog(private val activity: Activity) {

    companion object {
        const val SHARED_PREF_PROBE_TUTORIAL_SHOWN_KEY: String = "WAS_PROBE_TUTORIAL_MODAL_SHOWN"
    }

    fun show() {
        val pref = PreferenceManager.getDefaultSharedPreferences(activity)
        if (pref.getBoolean(SHARED_PREF_PROBE_TUTORIAL_SHOWN_KEY, false)) {
            return
        }
        val dialog = ViewUtils.showDialogWithSingleButtonCustomLayout(activity, R.layout.probe_tutorial_dialog_layout)
        dialog.findViewById<Button>(R.id.btn_dialog_tutorial)?.let { button ->
            button.isAllCaps = false
            button.setOnClickListener { dialog.dismiss() }
        }
        // Counted as shown once it is on screen, however it is closed.
        pref.edit().putBoolean(SHARED_PREF_PROBE_TUTORIAL_SHOWN_KEY, true).apply()
    }
}
