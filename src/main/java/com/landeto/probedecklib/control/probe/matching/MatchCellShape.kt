/*
 * Abstract CardView base for match cells. It has a transparent background and stores a border
 * width and a corner radius for subclasses to read. The radius starts from a dimension resource,
 * and the constructor requires a non-null context.
 */
package com.landeto.probedecklib.control.probe.matching

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.landeto.probedecklib.R

abstract class MatchCellShape @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context!!, attrs, defStyleAttr) {
    private var borderWidth = 0f
    /**
     * Kept apart from CardView's own radius; setRadius only stores the value and does not redraw,
     * unlike setBorderWidth.
     */
    private var radius = 0

    init {
        init(context = context)
    }

    fun getBorderWidth(): Float {
        return borderWidth
    }

    fun getCornerRadius(): Int {
        return radius
    }

    /**
     * Runs from the init block; calling it again resets the radius to the dimension default.
     */
    fun init(context: Context?) {
        radius = resources.getDimension(R.dimen.match_cell_corner_radius).toInt()
        setBackgroundColor(Color.TRANSPARENT)
    }

    // redraw so the new border width is shown
    fun setBorderWidth(value: Float) {
        borderWidth = value
        invalidate()
    }

    fun setRadius(radius: Int) {
        this.radius = radius
    }
}
