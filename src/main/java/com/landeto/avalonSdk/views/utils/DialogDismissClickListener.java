/*
 * Routes one click listener to one of two dialog-closing actions, chosen by the type code fixed at
 * construction: 0 dismisses the dialog directly, and any other value hands the dialog and clicked
 * view to the tutorial dialog's static helper.
 */
package com.landeto.avalonSdk.views.utils;

import android.view.View;

import androidx.appcompat.app.k;

public final class DialogDismissClickListener implements View.OnClickListener {

    public final int type;
    public final k dialog;

    public DialogDismissClickListener(k dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                dialog.dismiss();
                break;
            default:
                LanguageKeyboardTutorialDialog.dismissDialog(dialog, view);
                break;
        }
    }
}
