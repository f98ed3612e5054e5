package com.landeto.avalonSdk.bottomToolbar;

import android.view.View;

import com.landeto.probedecklib.control.probe.ProbeCard;
import com.landeto.probedecklib.model.probe.attachment.ByteAttachment;

/**
 * A click listener that opens what a probe card's media button stands for; kind says which.
 * Kind 6 is a card's image: the click shows the image zoomed, with its credit.
 */
public final class DialogButtonListener implements View.OnClickListener {
    /** The card's image opens zoomed (ProbeCard.showAttachmentZoom). */
    public static final int KIND_IMAGE_ZOOM = 6;

    public final int kind;
    public final ProbeCard card;
    public final ByteAttachment attachment;

    public DialogButtonListener(int kind, ProbeCard card, ByteAttachment attachment) {
        this.kind = kind;
        this.card = card;
        this.attachment = attachment;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case KIND_IMAGE_ZOOM:
                ProbeCard.showAttachmentZoom(card, attachment);
                break;
            default:
                throw new IllegalStateException("Unknown dialog button kind " + kind);
        }
    }
}
