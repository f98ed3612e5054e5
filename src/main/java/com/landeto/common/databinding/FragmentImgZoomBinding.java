/*
 * Holds the views of the fragment_img_zoom layout. inflate() inflates the layout detached, adds it
 * to the parent only when asked, and passes it to bind(). bind() finds the image, credits and
 * close views by id, fails if any is absent, and casts the root to ImageZoomLayout.
 */
package com.landeto.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.landeto.common.R;
import com.landeto.common.view.ImageZoomLayout;
import com.landeto.common.view.TouchImageView;

/**
 * The views of fragment_img_zoom that ImageZoomFragment uses.
 */
public final class FragmentImgZoomBinding {
    private final ImageZoomLayout rootView;

    public final ImageZoomLayout rootLayout;

    public final TouchImageView touchImageView;

    public final TextView creditsView;

    public final ImageButton closeButton;

    private FragmentImgZoomBinding(ImageZoomLayout rootView, TouchImageView touchImageView,
                                   TextView creditsView, ImageButton closeButton) {
        this.rootView = rootView;
        // rootLayout and getRoot() return the same view.
        this.rootLayout = rootView;
        this.touchImageView = touchImageView;
        this.creditsView = creditsView;
        this.closeButton = closeButton;
    }

    public ImageZoomLayout getRoot() {
        return rootView;
    }

    public static FragmentImgZoomBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                 boolean attachToParent) {
        // Inflating unattached returns the layout's own root, not the parent, which bind() needs
        // for its cast. When attachToParent is true, parent must not be null.
        View root = inflater.inflate(R.layout.fragment_img_zoom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the id when the layout lacks one of the views.
     */
    public static FragmentImgZoomBinding bind(View rootView) {
        TouchImageView touchImageView = rootView.findViewById(R.id.imageView);
        TextView creditsView = rootView.findViewById(R.id.credits_view);
        ImageButton closeButton = rootView.findViewById(R.id.zoom_close_btn);
        if (touchImageView == null || creditsView == null || closeButton == null) {
            // Names the first missing id, checked in the order image, credits, close. If both
            // credits_view and zoom_close_btn are missing, only credits_view is named.
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(touchImageView == null ? R.id.imageView
                    : creditsView == null ? R.id.credits_view : R.id.zoom_close_btn));
        }
        // A root that is not an ImageZoomLayout throws ClassCastException here.
        return new FragmentImgZoomBinding((ImageZoomLayout) rootView, touchImageView, creditsView,
                closeButton);
    }
}
