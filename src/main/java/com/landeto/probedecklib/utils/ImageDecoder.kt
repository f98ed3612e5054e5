package com.landeto.probedecklib.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.landeto.probedecklib.model.probe.attachment.ByteAttachment

/**
 * Decodes the images of probe cards at the size they are shown, so a large picture does not take
 * its full size in memory.
 */
object ImageDecoder {

    /**
     * The attachment's image, sampled down by a power of two while it stays at least width by
     * height; null when its bytes cannot be read or decoded. A width or height of 0 or less
     * decodes at full size.
     */
    @JvmStatic
    fun decodeImageAttachment(context: Context, attachment: ByteAttachment, width: Int, height: Int): Bitmap? {
        val bytes = attachment.getBytes(context) ?: return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height)
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }

    private fun sampleSize(imageWidth: Int, imageHeight: Int, width: Int, height: Int): Int {
        if (width <= 0 || height <= 0 || imageWidth <= 0 || imageHeight <= 0) return 1
        var sample = 1
        while (imageWidth / (sample * 2) >= width && imageHeight / (sample * 2) >= height) {
            sample *= 2
        }
        return sample
    }
}
