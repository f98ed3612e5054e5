package sdk.pendo.io.colorsampler

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * Helpers to convert Android [Drawable]s and [ImageView] content into a [Bitmap]
 * suitable for sampling. Returns `null` when dimensions are invalid or content is absent.
 */
internal object DrawableBitmaps {

    /**
     * Rasterizes any [Drawable] to a [Bitmap] of its current bounds.
     * Returns `null` if drawable is null or has zero width/height.
     */
    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        }
        // The current bounds are used, not the intrinsic size. A drawable whose bounds were never
        // set has zero size and yields null.
        val bounds = drawable.bounds
        val width = bounds.width()
        val height = bounds.height()
        // Only zero width or height is rejected, so a 1x1 drawable is still rasterized.
        if (width == 0 || height == 0) {
            return null
        }

        return androidx.versionedparcelable.a.i(drawable, width, height)
    }

    /**
     * Returns a [Bitmap] representation of an [ImageView]’s current drawable, or `null` if absent.
     */
    fun imageViewToBitmap(imageView: ImageView): Bitmap? = drawableToBitmap(imageView.drawable)
}
