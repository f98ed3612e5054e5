/*
 * Paints each marked span's background under the text, then lets the TextView draw the text on
 * top. setBackgroundSets stores the sets and asks for a redraw. onDraw moves the canvas to the
 * layout's origin and calls drawBackgrounds, which splits each span into one rectangle per line.
 * draw then sizes the chosen drawable to that line's height, widened on both sides by
 * horizontalPadding.
 */
package com.landeto.probedecklib.control.views.roundedbgtextview

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.Annotation
import android.text.Layout
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.max
import kotlin.math.min

/**
 * A TextView that draws a rounded background behind each span of its text marked with the
 * Annotation "key" = "rounded". The n-th marked span, in text order, takes the n-th BackgroundSet
 * given to setBackgroundSets; a span with no set is drawn without one. A span that wraps gets the
 * set's start, middle and end pieces on its lines.
 */
class RoundedBgTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var backgroundSets: List<BackgroundSet> = emptyList()

    /**
     * Changing the sets does not change the layout, so invalidate alone is enough to repaint with
     * them.
     */
    fun setBackgroundSets(sets: List<BackgroundSet>) {
        backgroundSets = sets
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val spanned = text as? Spanned
        val textLayout = layout
        // Nothing is painted for plain text, before the first layout (layout is null), or with no
        // sets, but the text is still drawn below.
        if (spanned != null && textLayout != null && backgroundSets.isNotEmpty()) {
            // Layout coordinates are relative to the text area, hence the translate by total
            // padding; restore undoes it before super.onDraw draws the text.
            canvas.save()
            canvas.translate(totalPaddingLeft.toFloat(), totalPaddingTop.toFloat())
            drawBackgrounds(canvas, spanned, textLayout)
            canvas.restore()
        }
        super.onDraw(canvas)
    }

    private fun drawBackgrounds(canvas: Canvas, spanned: Spanned, textLayout: Layout) {
        // Sorting by start offset makes each span's index follow text order, which the pairing
        // with backgroundSets relies on.
        val rounded = spanned.getSpans(0, spanned.length, Annotation::class.java)
            .filter { it.key == ANNOTATION_KEY && it.value == ANNOTATION_VALUE }
            .sortedBy { spanned.getSpanStart(it) }
        rounded.forEachIndexed { index, span ->
            val set = backgroundSets.getOrNull(index) ?: return@forEachIndexed
            val start = spanned.getSpanStart(span)
            val end = spanned.getSpanEnd(span)
            // A detached or empty span is skipped but keeps its index, so later spans still get
            // their own sets.
            if (start < 0 || end <= start) return@forEachIndexed
            val startLine = textLayout.getLineForOffset(start)
            val endLine = textLayout.getLineForOffset(end)
            val startX = textLayout.getPrimaryHorizontal(start).toInt()
            val endX = textLayout.getPrimaryHorizontal(end).toInt()
            // With startX 40 and endX 90 the rectangle spans 40..90 before padding; min and max
            // keep left below right when the end offset lies left of the start, as in
            // right-to-left text.
            if (startLine == endLine) {
                draw(canvas, set.drawable, min(startX, endX), max(startX, endX), textLayout, startLine)
            } else {
                // The first line runs from the span's start to the line's right edge and the last
                // from the line's left edge to endX; lines between are filled edge to edge.
                draw(canvas, set.drawableLeft, startX, textLayout.getLineRight(startLine).toInt(), textLayout, startLine)
                for (line in startLine + 1 until endLine) {
                    draw(canvas, set.drawableMid, textLayout.getLineLeft(line).toInt(),
                        textLayout.getLineRight(line).toInt(), textLayout, line)
                }
                draw(canvas, set.drawableRight, textLayout.getLineLeft(endLine).toInt(), endX, textLayout, endLine)
            }
        }
    }

    private fun draw(canvas: Canvas, drawable: Drawable, left: Int, right: Int, textLayout: Layout, line: Int) {
        // Top and bottom come from the line itself, so the pieces on neighbouring lines meet with
        // no gap.
        drawable.setBounds(
            left - horizontalPadding,
            textLayout.getLineTop(line),
            right + horizontalPadding,
            textLayout.getLineBottom(line)
        )
        drawable.draw(canvas)
    }

    /** The background reaches this far past the text on each side. */
    private val horizontalPadding: Int
        get() = (resources.displayMetrics.density * HORIZONTAL_PADDING_DP).toInt()

    private companion object {
        const val ANNOTATION_KEY = "key"
        const val ANNOTATION_VALUE = "rounded"
        // Converted to pixels on each read: at density 2.75 this gives 5.5, truncated to 5 px per
        // side.
        const val HORIZONTAL_PADDING_DP = 2
    }
}
