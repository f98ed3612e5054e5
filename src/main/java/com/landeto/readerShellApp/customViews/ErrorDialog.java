package com.landeto.readerShellApp.customViews;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * An error alert: a title, a message and one OK button. The button closes the dialog and then
 * runs the given listener, when there is one.
 */
public class ErrorDialog extends AlertDialog {

    public ErrorDialog(Context context, String title, String message) {
        this(context, title, message, null);
    }

    public ErrorDialog(Context context, String title, String message,
                       DialogInterface.OnClickListener onOk) {
        super(context);
        setTitle(title);
        setMessage(message);
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), onOk);
    }
}
