/*
 * Runs when a palette colour is tapped: it reads the popup's current shape, selection and window
 * id through AnnotationsPopupManager's static accessors, stores the colour as that shape's
 * default, posts an AnnotationSelectionEvent and closes the popup.
 */
package com.landeto.ePubReader.android.viewRenderer.annotations;

import android.view.View;

import com.landeto.ePubReader.android.annotations.events.AnnotationSelectionEvent;
import com.landeto.ePubReader.android.models.gson.AnnotationColor;
import com.landeto.ePubReader.android.models.gson.AnnotationShape;
import com.landeto.ePubReader.android.utils.BusProvider;

/**
 * A colour button of the popup's palette: recolours the highlight just made (or opened) with the
 * shape picked before, remembers the colour for that shape's next highlight, and closes the popup.
 */
public final class ColorOptionClickListener implements View.OnClickListener {

    public final AnnotationsPopupManager manager;
    public final AnnotationColor color;

    public ColorOptionClickListener(AnnotationsPopupManager manager, AnnotationColor color) {
        this.manager = manager;
        this.color = color;
    }

    @Override
    public void onClick(View view) {
        AnnotationShape shape = AnnotationsPopupManager.selectedShapeOf(manager);
        ColorDefaults defaults = AnnotationsPopupManager.colorDefaultsOf(manager);
        // UNDERLINE, CIRCLE_OUTLINE and SQUARE_OUTLINE each keep their own default; any other
        // shape falls to the filled-square colour.
        switch (shape) {
            case UNDERLINE:
                defaults.underlineColor = color;
                break;
            case CIRCLE_OUTLINE:
                defaults.circleColor = color;
                break;
            case SQUARE_OUTLINE:
                defaults.squareOutlineColor = color;
                break;
            default:
                defaults.squareFilledColor = color;
                break;
        }
        // Posted before dismissPopup, so the selection and window id are read while the popup is
        // still open.
        BusProvider.post(new AnnotationSelectionEvent(shape, color,
                AnnotationsPopupManager.selectionOf(manager),
                AnnotationsPopupManager.currentWindowIdOf(manager)));
        manager.dismissPopup();
    }
}
