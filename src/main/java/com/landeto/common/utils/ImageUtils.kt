/*
 * Bitmap helpers that draw an image over a solid background colour, for example white behind
 * transparent pixels.
 */
package com.landeto.common.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

import androidx.annotation.ColorInt

fun Bitmap.changeBackgroundColor(@ColorInt color: Int): Bitmap {
    // Falls back to ARGB_8888 when the source has no config; the receiver is recycled below, so
    // callers must use only the returned bitmap.
    val returnedBitmap = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)

    val canvas = Canvas(returnedBitmap)
    canvas.drawColor(color)
    canvas.drawBitmap(this, 0F, 0F, null)

    // Free the original bitmap
    this.recycle()

    return returnedBitmap
}

fun Bitmap.changeToWhiteBackground(): Bitmap  {
    return this.changeBackgroundColor(color = Color.WHITE)
}
