/*
 * Holds direct references to the views of the image zoom layout so callers can reach them without
 * repeated lookups. Each field is final and set once by the constructor.
 */
package com.landeto.common.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.landeto.common.view.ImageZoomLayout;
import com.landeto.common.view.TouchImageView;

public final class ImgZoomLayoutBinding {
    /**
     * The layout root, received as the constructor's rootView argument.
     */
    public final ImageZoomLayout zoomLayout;

    public final TextView hintView;

    public final TouchImageView imageView;

    public final View transparentBlock;

    public final ImageButton zoomCloseButton;


    /**
     * Stores each argument as given, with no null checks, so every view must already be resolved
     * from the inflated layout.
     */
    public ImgZoomLayoutBinding(ImageZoomLayout rootView,
                                TextView hintView,
                                TouchImageView imageView, View transparentBlock,
                                ImageButton zoomCloseButton) {
        this.zoomLayout = rootView;
        this.hintView = hintView;
        this.imageView = imageView;
        this.transparentBlock = transparentBlock;
        this.zoomCloseButton = zoomCloseButton;
    }
}
