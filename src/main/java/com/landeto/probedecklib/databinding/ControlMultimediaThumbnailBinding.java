/*
 * Holds typed references to the views of an inflated thumbnail layout. bind looks up each view
 * through require and builds the binding through the private constructor, so every field is
 * non-null. FlashCardFaceBinding also uses require for its own lookups.
 */
package com.landeto.probedecklib.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landeto.probedecklib.R;

/**
 * The views of layout control_multimedia_thumbnail: the image container, the image in it, its
 * loading spinner and the image's credit line.
 */
public final class ControlMultimediaThumbnailBinding {
    private final LinearLayout rootView;

    public final View assetContainer;

    public final ImageView thumbnailImage;

    public final ProgressBar loadingView;

    public final TextView creditText;

    private ControlMultimediaThumbnailBinding(LinearLayout rootView, View assetContainer,
                                              ImageView thumbnailImage, ProgressBar loadingView,
                                              TextView creditText) {
        this.rootView = rootView;
        this.assetContainer = assetContainer;
        this.thumbnailImage = thumbnailImage;
        this.loadingView = loadingView;
        this.creditText = creditText;
    }

    /**
     * Returns the root as the LinearLayout that bind cast it to.
     */
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Binds an inflated control_multimedia_thumbnail; throws NullPointerException naming the id
     * when one of its views is missing.
     */
    public static ControlMultimediaThumbnailBinding bind(View rootView) {
        // The field names differ from the layout ids: assetContainer is probe_image and
        // thumbnailImage is probe_image_view.
        View assetContainer = require(rootView, R.id.probe_image);
        ImageView thumbnailImage = require(rootView, R.id.probe_image_view);
        ProgressBar loadingView = require(rootView, R.id.spinner);
        TextView creditText = require(rootView, R.id.probe_image_credit);
        // A root that is not a LinearLayout throws ClassCastException here, after all four lookups
        // have succeeded.
        return new ControlMultimediaThumbnailBinding((LinearLayout) rootView, assetContainer,
                thumbnailImage, loadingView, creditText);
    }

    /**
     * V is inferred from the caller's target type, so a view of the wrong class fails with
     * ClassCastException at the caller's assignment, not inside this method.
     */
    static <V extends View> V require(View rootView, int id) {
        V view = rootView.findViewById(id);
        if (view == null) {
            // The message uses the id's resource name rather than its number, which makes a
            // mismatch between layout and binding easy to trace.
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
