/*
 * One dialog click listener picks its handler from an index fixed at construction, so several
 * dialogs share this single class. Index 0 goes to the exit-cancel handler, 1 dismisses the
 * table-of-contents download alert, and any other value goes to the select-text question's cancel
 * handler. The dialog and button arguments are passed on unchanged.
 */
package com.landeto.avalonSdk.internal;

import android.content.DialogInterface;

import com.landeto.ePubReader.android.toc.viewControllers.TopLevelTocFragment;
import com.landeto.probedecklib.control.probe.selecttext.ProbeCardSelectTextQuestion$buildClickableSpan$1;

public final class IndexedDialogClickListener implements DialogInterface.OnClickListener {
    public final int actionIndex;

    public IndexedDialogClickListener(int i) {
        this.actionIndex = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.actionIndex) {
            case 0:
                ((AvalonExit.Companion) null).onExitCancelClicked(dialogInterface, i);
                return;
            case 1:
                TopLevelTocFragment.dismissDownloadAlert(dialogInterface, i);
                return;
            default:
                ProbeCardSelectTextQuestion$buildClickableSpan$1.onCancelClick(dialogInterface, i);
                return;
        }
    }
}
