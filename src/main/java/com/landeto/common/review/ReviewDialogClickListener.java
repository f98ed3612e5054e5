/*
 * Shares one dialog button listener among three unrelated screens. The type code picks the target,
 * and owner and extra are cast to the classes that target expects before the dialog and pressed
 * button index are forwarded.
 */
package com.landeto.common.review;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity;
import com.landeto.probedecklib.control.probe.selecttext.ProbeCardSelectTextQuestion$buildClickableSpan$1;

public final class ReviewDialogClickListener implements DialogInterface.OnClickListener {

    public final Object owner;
    public final Object extra;
    public final int type;

    /**
     * Owner and extra must match the type: a UserReviewManager and Activity for 0, a
     * RendererActivity and String for 1, otherwise the span object and an EditText.
     */
    public ReviewDialogClickListener(int type, Object owner, Object extra) {
        this.type = type;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                UserReviewManager.onDialogButtonClick((UserReviewManager)owner, (Activity)extra, dialog, which);
                break;
            case 1:
                RendererActivity.onLaunchLocationConfirmed((RendererActivity)owner, (String)extra, dialog, which);
                break;
            // Every type other than 0 or 1 reaches this branch, so its casts fail on arguments
            // meant for those types.
            default:
                ProbeCardSelectTextQuestion$buildClickableSpan$1.onDoneClick(
                        (ProbeCardSelectTextQuestion$buildClickableSpan$1)owner, (EditText)extra, dialog, which);
                break;
        }
    }
}
