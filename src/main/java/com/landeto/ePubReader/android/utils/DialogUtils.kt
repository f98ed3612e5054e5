/*
 * Builds and shows a modal alert with a title, a message and one OK button that dismisses it.
 * Nothing is shown when the context is null.
 */
package com.landeto.ePubReader.android.utils

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.example.readerlib.R

internal class DialogUtils {

    companion object{
        @JvmStatic
        fun showAlertWithSingleBtn(msg: String?, title: String?, context: Context?) {
            if (context != null) {
                val dialog: AlertDialog = AlertDialog.Builder(context,
                    R.style.SDKLightDialogTheme
                ).create()
                dialog.setMessage(msg)
                dialog.setTitle(title)
                dialog.setButton(
                    DialogInterface.BUTTON_POSITIVE, context.getString(R.string.alert_ok)
                ) { _, _ -> dialog.dismiss() }
                // Both flags are cleared so the dialog closes only through the OK button. Touching
                // outside it or pressing back does nothing.
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                dialog.show()
            }
        }

    }

}
