/*
 * Binds the card face's own children with ControlMultimediaThumbnailBinding.require. It binds the
 * included thumbnail by passing that include's root to ControlMultimediaThumbnailBinding.bind, so
 * a face binding exists only when both levels resolve.
 */
package com.landeto.probedecklib.databinding;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.landeto.probedecklib.R;

/**
 * The views of layout fragment_flash_card_face: the text slots above and below the image, the
 * included image thumbnail and the row of action buttons.
 */
public final class FlashCardFaceBinding {
    /**
     * Kept as a plain View: unlike the thumbnail binding, the root is never cast.
     */
    private final View rootView;

    public final ViewStub flashCardContentUp;

    public final ViewStub flashCardContentDown;

    public final ControlMultimediaThumbnailBinding multimediaIncluded;

    public final LinearLayout actionButtonContainer;

    private FlashCardFaceBinding(View rootView, ViewStub flashCardContentUp,
                                 ViewStub flashCardContentDown,
                                 ControlMultimediaThumbnailBinding multimediaIncluded,
                                 LinearLayout actionButtonContainer) {
        this.rootView = rootView;
        this.flashCardContentUp = flashCardContentUp;
        this.flashCardContentDown = flashCardContentDown;
        this.multimediaIncluded = multimediaIncluded;
        this.actionButtonContainer = actionButtonContainer;
    }

    public View getRoot() {
        return rootView;
    }

    /** Binds an inflated fragment_flash_card_face (the face fragments' view). */
    public static FlashCardFaceBinding bind(View rootView) {
        ViewStub contentUp = ControlMultimediaThumbnailBinding.require(rootView, R.id.flash_card_content_up);
        ViewStub contentDown = ControlMultimediaThumbnailBinding.require(rootView, R.id.flash_card_content_down);
        // This is the root of the included layout. The nested bind casts it to LinearLayout and
        // searches only inside it for the four thumbnail ids.
        View multimedia = ControlMultimediaThumbnailBinding.require(rootView, R.id.multimedia_included);
        LinearLayout actionButtons = ControlMultimediaThumbnailBinding.require(rootView, R.id.action_button_container);
        // The nested bind may still throw a NullPointerException naming a missing thumbnail view,
        // after the face's four lookups have succeeded.
        return new FlashCardFaceBinding(rootView, contentUp, contentDown,
                ControlMultimediaThumbnailBinding.bind(multimedia), actionButtons);
    }
}
