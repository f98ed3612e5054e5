/*
 * Decodes an image attachment at the size its ImageView has after layout and sets the result as
 * the view's drawable. It is registered as a global layout listener and removes itself on the
 * first callback. ImageFileAttachment instances are skipped.
 */
package com.landeto.probedecklib.control.probe;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.landeto.probedecklib.model.probe.attachment.ByteAttachment;
import com.landeto.probedecklib.model.probe.attachment.ImageFileAttachment;
import com.landeto.probedecklib.utils.ImageDecoder;

public final class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener  {
        public final ImageView imageView;
        public final ByteAttachment attachment;
        public final ProbeCard card;

        public ImageLayoutListener(ProbeCard card, ImageView imageView, ByteAttachment attachment) {
            this.card = card;
            this.imageView = imageView;
            this.attachment = attachment;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener is removed before decoding, so later layout passes don't decode again.
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (!(attachment instanceof ImageFileAttachment)) {
                // This runs after layout so that getWidth and getHeight give the laid-out size
                // rather than the zero a view reports before layout.
                Bitmap bitmap = ImageDecoder.decodeImageAttachment(card.getContext(), attachment, imageView.getWidth(), imageView.getHeight());
                imageView.setImageDrawable(new BitmapDrawable(card.getResources(), bitmap));
            }
        }
    }
