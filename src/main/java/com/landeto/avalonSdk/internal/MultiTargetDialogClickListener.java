/*
 * Works like the indexed listener but also carries a target object, which the chosen handler
 * receives along with the dialog and button. Index 0 confirms exit on an Activity, 1 hands the
 * target to the dialog-dismissing helper, and any other index tells a RendererActivity that its
 * launch-location dialog was dismissed.
 */
package com.landeto.avalonSdk.internal;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.k;

import com.landeto.ePubReader.android.utils.DialogUtils;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity;

public final class MultiTargetDialogClickListener implements DialogInterface.OnClickListener {
    public final int actionIndex;
    public final Object target;

    public MultiTargetDialogClickListener(Object obj, int i) {
        this.actionIndex = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int index = this.actionIndex;
        // The target is cast to the type its handler expects, so an index paired with a target of
        // the wrong type throws ClassCastException.
        Object obj = this.target;
        switch (index) {
            case 0:
                ((AvalonExit.Companion) null).onExitConfirmClicked((Activity) obj, dialogInterface, i);
                break;
            case 1:
                ((DialogUtils.Companion) null).dismissDialog((k) obj, dialogInterface, i);
                break;
            default:
                RendererActivity.onLaunchLocationDismissed((RendererActivity) obj, dialogInterface, i);
                break;
        }
    }
}
