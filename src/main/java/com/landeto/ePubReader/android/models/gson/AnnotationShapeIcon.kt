/*
 * Draws the annotation list icon for a highlight shape. It picks the shape's layered drawable,
 * tints only its shape layer, and renders the whole drawable onto a new square ARGB bitmap that
 * the caller owns.
 */
package com.landeto.ePubReader.android.models.gson

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import androidx.annotation.ColorRes
import com.example.readerlib.R

/**
 * The annotation list icon of a shape, its shape layer tinted with colorRes, drawn on a
 * sizePx-square bitmap.
 */
fun getIconBitmap(shape: AnnotationShape?, context: Context, @ColorRes colorRes: Int, sizePx: Int = 96): Bitmap {
    val drawableRes = when (shape) {
        AnnotationShape.SQUARE_OUTLINE -> R.drawable.annotation_list_icon_box
        AnnotationShape.CIRCLE_OUTLINE -> R.drawable.annotation_list_icon_circle
        AnnotationShape.UNDERLINE -> R.drawable.annotation_list_icon_underline
        // A null shape falls back to the same icon as the filled square.
        AnnotationShape.SQUARE_FILLED, null -> R.drawable.annotation_list_icon_highlight
    }
    // mutate() gives this drawable its own state, so the colour filter does not tint other users
    // of the same resource. The cast needs the resource to be a layer list.
    val icon = context.getDrawable(drawableRes)!!.mutate() as LayerDrawable
    // MULTIPLY keeps the layer's shading while taking on the colour. A drawable with no icon_shape
    // layer is drawn untinted.
    icon.findDrawableByLayerId(R.id.icon_shape)?.setColorFilter(context.getColor(colorRes), PorterDuff.Mode.MULTIPLY)
    val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // A drawable draws into its bounds, which must be set to the bitmap size before draw.
    icon.setBounds(0, 0, sizePx, sizePx)
    icon.draw(canvas)
    return bitmap
}
