package com.mh.readanywhere.models

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard of activity's focused window (or its decor view) after delaySeconds;
 * 0 hides it at once.
 */
fun hideSoftKeyboard(activity: Activity, delaySeconds: Double) {
    val view = activity.currentFocus ?: activity.window?.decorView ?: return
    val hide = Runnable {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
    if (delaySeconds <= 0.0) {
        hide.run()
    } else {
        view.postDelayed(hide, (delaySeconds * 1000).toLong())
    }
}
