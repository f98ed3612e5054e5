/*
 * Draws a rounded-rectangle cell outline whose right edge has a triangular point for each choice,
 * lined up with choice midpoints read from a ChoicesContainer sibling. The color and choice-count
 * setters invalidate the view, so onDraw rebuilds the path and paints the fill and then the
 * stroke. The midpoints are read lazily on the first draw and cached, so the view must already sit
 * in a ViewGroup parent that holds the container by then. Later changes to the container's
 * midpoints are not seen. setPromptHeight resizes the cell through its layout params.
 */
package com.landeto.probedecklib.control.probe.matching

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.view.children
import com.landeto.probedecklib.R

class CellShapeLeft : MatchCellShape {
    private val path = Path()

    private val fill = Paint()
    private val stroke = Paint()
    private var pointSize = 0f

    /**
     * Resolved once, on the first access in onDraw, and never recomputed; if the parent is not a
     * ViewGroup at that point, the cast throws.
     */
    private val points by lazy { findChoiceCenter() }

    var fillColor: Int = context.getColor(R.color.matchingPromptDefaultBackground)
        set(value){
            field = value
            invalidate()
        }
    var strokeColor: Int = context.getColor(R.color.matchingPromptStrokeColor)
        set(value){
            field = value
            invalidate()
        }
    var numOfChoices: Int = 1
        set(value){
            field = value
            // Zero choices switches the stroke to the no-match color; a later positive count
            // leaves that color in place.
            if(value == 0) this.strokeColor = context.getColor(R.color.matchingNoMatch)
            invalidate()
        }


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        setBackgroundColor(Color.TRANSPARENT)
        elevation = 0f
        clipChildren = false
        // Vertical extent of each triangular point on the right edge, in pixels.
        pointSize = resources.getDimension(R.dimen.pointSize)
    }

    // The choice midpoints come from the last ChoicesContainer among the parent's children
    private fun findChoiceCenter(): List<Int> {
        // With no ChoicesContainer sibling, the empty list is returned and onDraw draws a plain
        // rounded rectangle with no points.
        var list: List<Int> = emptyList()
        val group = parent as ViewGroup
        for (child in group.children) {
            if (child is ChoicesContainer) {
                list = child.getChoiceMiddles()
            }
        }
        return list
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For example, a marginStart of 8 gives left = 9f; a missing MarginLayoutParams counts as
        // a margin of 0.
        val left = 1f + ((layoutParams as? MarginLayoutParams)?.marginStart ?: 0)
        val top = 1f + ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
        // The point tips reach stopX, while the body's right edge ends at stopX - left -
        // marginEnd. For example, width 300, no padding, left 1 and marginEnd 10 give a body edge
        // at 289 and tips at 300.
        val stopX = (width - paddingRight - paddingLeft).toFloat()
        val stopY = height - paddingBottom - paddingTop

        path.reset()
        with(path) {
            moveTo(left + radius, top)
            lineTo(stopX - left - ((layoutParams as? MarginLayoutParams)?.marginEnd ?: 0) - radius, top)
            quadTo(
                stopX - left - ((layoutParams as? MarginLayoutParams)?.marginEnd ?: 0),
                top,
                stopX - left - ((layoutParams as? MarginLayoutParams)?.marginEnd ?: 0),
                top + radius
            )
            // Each choice adds a triangle: it runs to pointSize/2 above the midpoint, out to stopX
            // at the midpoint, and back in at pointSize/2 below it. numOfChoices larger than
            // points.size makes points[i] throw.
            if(points.isNotEmpty()) {
                for (i in 0 until this@CellShapeLeft.numOfChoices) {
                    lineTo(
                            stopX - left - ((layoutParams as? MarginLayoutParams)?.marginEnd ?: 0),
                            points[i] - pointSize / 2f
                    )
                    lineTo(
                            stopX,
                            points[i].toFloat()
                    )
                    lineTo(
                            stopX - left - ((layoutParams as? MarginLayoutParams)?.marginEnd ?: 0),
                            points[i] + pointSize / 2f
                    )
                }
            }
            lineTo(
                    stopX - left - ((layoutParams as? MarginLayoutParams)?.rightMargin ?: 0),
                    stopY - top - ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0) - radius
            )
            // The bottom-right corner, the bottom edge, the bottom-left corner and the left edge
            // bring the outline back to its start.
            quadTo(
                    stopX - left - ((layoutParams as? MarginLayoutParams)?.marginEnd ?: 0),
                    stopY - top - ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0),
                    stopX - left - ((layoutParams as? MarginLayoutParams)?.marginEnd ?: 0) - radius,
                    stopY - top - ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
            )
            lineTo(
                left + radius,
                stopY - top - ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
            )
            quadTo(
                left,
                stopY - top - ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0),
                left,
                stopY - top - ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0) - radius
            )
            lineTo(left, top + radius)
            quadTo(left, top, left + radius, top)
            close()
        }

        // Both Paint objects are reused across draws and reconfigured on every draw, so setter
        // changes take effect on the next invalidate.
        fill.apply{
            color = fillColor
            isAntiAlias = true
        }

        stroke.apply {
            color = strokeColor
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimension(R.dimen.stroke_thickness)
            isAntiAlias = true
        }

        // The fill is drawn first, so the stroke lies on top of it.
        canvas.drawPath(path, fill)
        canvas.drawPath(path, stroke)
    }

    fun setPromptHeight(height: Int){
        layoutParams.height = height
        // Writing the params back through the setter makes the view apply the changed height.
        layoutParams = this.layoutParams
        requestLayout()
    }
}
