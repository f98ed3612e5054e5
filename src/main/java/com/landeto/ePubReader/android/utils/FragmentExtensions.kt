/*
 * Looks up a fragment's string resource and returns null instead of throwing when the id has no
 * entry, logging the missing id.
 */
package com.landeto.ePubReader.android.utils

import android.content.res.Resources
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.newrelic.agent.android.instrumentation.LogInstrumentation

fun Fragment.getStringOrNull(@StringRes resId : Int): String? {
    return try {
        getString(resId)
    } catch (nfe : Resources.NotFoundException) {
        LogInstrumentation.d("FragmentExt", "Could not find string with resId: $resId")
        null
    }
}
