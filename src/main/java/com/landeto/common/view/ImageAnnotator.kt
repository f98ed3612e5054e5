package com.landeto.common.view

import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Parcelable

/**
 * Draws annotations on an image before ImageZoomFragment shows it. It travels in the fragment's
 * arguments, so it is Parcelable.
 */
interface ImageAnnotator : Parcelable {
    /**
     * Returns the image with the annotations drawn on it; paint overrides the annotator's own
     * style when given.
     */
    fun annotateImage(image: Bitmap, paint: Paint?): Bitmap
}
