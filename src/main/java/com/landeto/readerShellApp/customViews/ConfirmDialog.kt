package com.landeto.readerShellApp.customViews

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * A question with an action button and a cancel button, shown as soon as it is made. The buttons
 * call the listener set with [setListener]; with [ConfirmDialogConfig.dismissOnButtonClick] false
 * the dialog stays up after a button, until [dismiss] or its window goes. It cannot be cancelled
 * any other way, so one of the listener's calls always answers the question.
 */
class ConfirmDialog(config: ConfirmDialogConfig) {

    /** What the dialog shows, and whether a button press closes it. */
    data class ConfirmDialogConfig @JvmOverloads constructor(
        val context: Context,
        val title: String?,
        val message: String?,
        val actionText: String,
        val cancelText: String,
        val dismissOnButtonClick: Boolean = true
    )

    interface ConfirmDialogListener {
        fun onActionPressed()
        fun onCancelPressed()
    }

    private var listener: ConfirmDialogListener? = null

    private val dialog: AlertDialog = AlertDialog.Builder(config.context)
        .setTitle(config.title)
        .setMessage(config.message)
        .setPositiveButton(config.actionText, null)
        .setNegativeButton(config.cancelText, null)
        .setCancelable(false)
        .create()

    init {
        dialog.show()
        // Set after show: the dialog's own button handling would otherwise always dismiss it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            if (config.dismissOnButtonClick) dialog.dismiss()
            listener?.onActionPressed()
        }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
            if (config.dismissOnButtonClick) dialog.dismiss()
            listener?.onCancelPressed()
        }
    }

    fun setListener(listener: ConfirmDialogListener): ConfirmDialog {
        this.listener = listener
        return this
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
