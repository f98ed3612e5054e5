/*
 * Shows a dialog whose body is a layout resource, styled through SDKPresentationStylePreference,
 * and returns it already on screen so the caller can find views in it or dismiss it.
 */
package com.landeto.avalonSdk.util

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.landeto.avalonSdk.R
import com.landeto.common.theme.SDKPresentationStylePreference
import kotlin.jvm.JvmStatic

object ViewUtils {
    /**
     * Shows alert dialog with a single button.
     */
    @JvmStatic
    fun showDialogWithSingleButtonCustomLayout(
        context: Context, layoutResource: Int,
        styleResource: Int = R.style.RoundedCorner_MaterialComponents_MaterialAlertDialog
    ): AlertDialog {
        val styledContext = SDKPresentationStylePreference.createStyledContext(context, styleResource)
        // The style resource is used twice: to build the styled context and as the builder's theme
        // override.
        val builder = MaterialAlertDialogBuilder(styledContext, styleResource)
        builder.setView(layoutResource)

        val dialog = builder.create()
        // The dialog is shown before it is returned, so callers must not show it again.
        dialog.show()
        return dialog
    }
}
