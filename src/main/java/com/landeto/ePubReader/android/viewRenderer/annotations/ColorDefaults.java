package com.landeto.ePubReader.android.viewRenderer.annotations;

import com.landeto.ePubReader.android.models.gson.AnnotationColor;

/**
 * The colour a new highlight of each shape gets: the colour last picked for that shape, yellow
 * until one is picked.
 */
public final class ColorDefaults {
    public AnnotationColor squareFilledColor = AnnotationColor.YELLOW;
    public AnnotationColor underlineColor = AnnotationColor.YELLOW;
    public AnnotationColor circleColor = AnnotationColor.YELLOW;
    public AnnotationColor squareOutlineColor = AnnotationColor.YELLOW;
}
