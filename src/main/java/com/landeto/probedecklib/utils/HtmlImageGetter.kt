package com.landeto.probedecklib.utils

import android.graphics.drawable.Drawable
import android.text.Html

/**
 * Loads the images of probe HTML (`<img src>`) from local files, at their own size. A source that
 * is not a readable local file gives no image.
 */
class HtmlImageGetter : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable? {
        val path = source?.removePrefix("file://") ?: return null
        val drawable = Drawable.createFromPath(path) ?: return null
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        return drawable
    }
}
