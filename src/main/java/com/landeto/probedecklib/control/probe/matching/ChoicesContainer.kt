/*
 * Stacks one clickable CellShapeRight per choice in a vertical column, with a fixed gap below
 * every cell except the last. setChoices throws away the old cells and builds a new one for each
 * choice, tagging it with its row and index. Each cell forwards clicks to listener with its own
 * position. Every insertion goes through onViewAdded, which reapplies the margins to all children.
 * setChoiceLayoutSize then gives every cell the same height, and getChoiceMiddles reports each
 * cell's vertical centre measured from the container's top.
 */
package com.landeto.probedecklib.control.probe.matching

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import com.landeto.probedecklib.R
import com.landeto.probedecklib.control.probe.matching.utils.MatchOptionSet

class ChoicesContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Read only while setChoices builds cells, so it must be set before that call; cells that
     * already exist keep their stroke settings.
     */
    var debugMode: Boolean = false
    /**
     * Looked up when a click happens, so a listener assigned after setChoices still receives
     * clicks from existing cells.
     */
    var listener: OnChoiceClickListener? = null
    internal var selectedChoiceProvider: (() -> CharSequence?)? = null
    /**
     * Pixel gap below each cell but the last; getChoiceMiddles adds the same gap so its offsets
     * follow the real layout.
     */
    private val choiceMargin = resources.getDimension(R.dimen.choiceMargin).toInt()
    private var numberOfChoices = 1
    private var mChoices = listOf<MatchOptionSet.Choice>()

    interface OnChoiceClickListener {
        fun onChoiceClick(position: ChoicePosition)
    }

    init {
        setBackgroundColor(Color.TRANSPARENT)
        orientation = VERTICAL
        clipChildren = false
        clipToPadding = false
    }

    /**
     * The margin depends on whether index is the last child, so it goes stale whenever the child
     * count changes. A null height keeps the cell's current height. The adjusted params are handed
     * to the cell through setChoiceSize.
     */
    private fun updateChoiceLayoutParams(
        choice: CellShapeRight, index: Int, height: Int? = null
    ) {
        (choice.layoutParams as ViewGroup.MarginLayoutParams).apply {
            width = LayoutParams.MATCH_PARENT
            height?.let { this.height = it }
            if (index != childCount - 1) {
                setMargins(0, 0, 0, choiceMargin)
            } else {
                setMargins(0, 0, 0, 0)
            }
        }.let { choice.setChoiceSize(it) }
    }

    /**
     * Half of each cell's laid-out height plus the running sum of measured heights and gaps, so
     * values are meaningful only after layout. Example: three 100 px cells with an 8 px gap give
     * 50, 158 and 266.
     */
    fun getChoiceMiddles(): List<Int> {
        val middlesList = mutableListOf<Int>()
        var accumulatedHeight = 0
        children.forEach { choice ->
            val middle = (choice.bottom - choice.top) / 2 + accumulatedHeight
            middlesList.add(middle)
            accumulatedHeight += choice.measuredHeight + choiceMargin
        }
        return middlesList
    }

    /**
     * When a child is added, the previous last child now needs a gap, so the params of every child
     * are recomputed. Every child is cast to CellShapeRight, so adding any other view type throws
     * ClassCastException.
     */
    override fun onViewAdded(child: View) {
        children.forEachIndexed { index, choice ->
            updateChoiceLayoutParams(choice as CellShapeRight, index)
        }
        requestLayout()
    }

    /**
     * Applies only to the cells present now; cells added later keep their own height until this is
     * called again.
     */
    fun setChoiceLayoutSize(height: Int) {
        children.forEachIndexed { index, choice ->
            updateChoiceLayoutParams(choice as CellShapeRight, index, height)
        }
        requestLayout()
    }

    fun setChoices(
        choices: List<MatchOptionSet.Choice>, row: Int
    ) {
        mChoices = choices
        numberOfChoices = mChoices.size
        // The cells of earlier choices go; each choice gets a new cell inserted at its own index.
        // The click handler reads currentPosition when clicked, not when the cell is created.
        removeAllViews()
        mChoices.forEachIndexed { index, choice ->
            CellShapeRight(context).apply {
                updateCurrentPosition(row, index)
                if (hasOnClickListeners()) setOnClickListener(null)

                if (mChoices.isNotEmpty()) {
                    if (debugMode) {
                        setDebugMode(true)
                        setStrokeColor(choice.debugColor)
                        setStrokeSize(resources.getDimension(R.dimen.debug_stroke_thickness))
                    }
                    setChoice(choice)
                    id = Int.MAX_VALUE
                    setOnClickListener { listener?.onChoiceClick(currentPosition) }
                }
            }.let { view ->
                addView(view, index)
            }
        }
        requestLayout()
    }
}
