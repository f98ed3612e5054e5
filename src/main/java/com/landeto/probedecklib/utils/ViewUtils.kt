package com.landeto.probedecklib.utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

// View helpers of the probe cards: sizes in pixels, views by id, the height of a text.

/** Density-independent pixels to pixels on the device's screen; truncates (8.25 px gives 8). */
fun dpToPx(dp: Int): Int = (dp.toFloat() * Resources.getSystem().displayMetrics.density).toInt()

/**
 * The views under root, root included, whose id is the given id, in breadth-first order. A
 * negative id collects every view.
 */
fun findViewsById(id: Int, root: View?): ArrayList<View?> {
    val found = ArrayList<View?>()
    val queue = ArrayList<View?>()
    queue.add(root)
    while (queue.isNotEmpty()) {
        val view = queue.removeAt(0)
        if (id < 0 || view!!.id == id) {
            found.add(view)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                queue.add(view.getChildAt(i))
            }
        }
    }
    return found
}

/**
 * The height a text view with 12 dp padding on each side and the text size of textSizeRes needs
 * to show text wrapped at width pixels.
 */
fun measureTextHeight(width: Int, text: String, textSizeRes: Int, context: Context): Int {
    val textView = TextView(context)
    textView.setText(text, TextView.BufferType.SPANNABLE)
    val padding = dpToPx(12)
    textView.setPadding(padding, padding, padding, padding)
    // getDimension already gives pixels.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(textSizeRes))
    textView.measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    return textView.measuredHeight
}
