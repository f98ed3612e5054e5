package com.landeto.probedecklib.control.probe.matching

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewStub
import androidx.core.view.ViewCompat
import com.landeto.probedecklib.R
import com.landeto.probedecklib.control.probe.matching.utils.MatchOptionSet
import com.landeto.probedecklib.control.probeText.ProbeText
import com.landeto.probedecklib.utils.prepareTextForAccessibility

/**
 * A choice cell of a matching row: the movable side, drawn with a notch on its start edge where
 * the prompt cell's point (CellShapeLeft) meets it. It knows its place on the card
 * (currentPosition) and its state (ChoiceState), which sets its fill and outline.
 */
class CellShapeRight : MatchCellShape {
    private val path = Path()
    private val fill = Paint()
    private val stroke = Paint()
    private val pointSize = resources.getDimension(R.dimen.pointSize)

    /** The row and index of this choice on the card; the click listener reports it. */
    val currentPosition = ChoicePosition(-1, -1)

    var currentChoiceState: ChoiceState = ChoiceState.NotHighlighted
        private set

    /** The choice shown; null until setChoice. */
    var choice: MatchOptionSet.Choice? = null
        private set

    /** The choice's text as a screen reader should read it. */
    var choiceAccessibilityText: CharSequence = ""
        private set

    /**
     * Whether the cell's content speaks for itself (text rendered in a web view is read by the
     * screen reader from the page), so the node describes only the match.
     */
    var rendersOwnAccessibleContent: Boolean = false
        private set

    private var debugMode = false
    private var strokeColor: Int = context.getColor(R.color.matchingChoiceStroke)
    private var strokeSize: Float = resources.getDimension(R.dimen.stroke_thickness)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        elevation = 0f
        clipChildren = false
        setWillNotDraw(false)
        LayoutInflater.from(context).inflate(R.layout.probe_matching_choice_layout, this, true)
        ViewCompat.setAccessibilityDelegate(this, MatchingCellAccessibilityDelegate())
    }

    /** The row this cell is in: the ConnectedRowLayout holding its ChoicesContainer. */
    val connectedRow: ConnectedRowLayout?
        get() = (parent as? ChoicesContainer)?.parent as? ConnectedRowLayout

    /** The text of the choice currently selected on the card, as its container reports it. */
    val selectedChoiceAccessibilityText: CharSequence?
        get() = (parent as? ChoicesContainer)?.selectedChoiceProvider?.invoke()

    /** Whether tapping the cell does anything (question cards; result cards show matches only). */
    fun isMatchingInteractive(): Boolean = isEnabled && hasOnClickListeners()

    /** What a screen reader announces for the cell: the choice with its match. */
    fun accessibilityLabel(): String = MatchingCellAccessibilityDelegate.labelFor(this)

    fun updateCurrentPosition(row: Int, index: Int) {
        currentPosition.setRowAndIndex(row, index)
    }

    fun setChoice(choice: MatchOptionSet.Choice) {
        this.choice = choice
        choiceAccessibilityText = prepareTextForAccessibility(
            text = choice.choiceText,
            context = context,
            blankMarker = choice.blankable.blankMarker,
        )
        val stub = findViewById<ViewStub>(R.id.vs_choice)
        if (stub != null) {
            val text = ProbeText.fillStub(stub, context)
            text.setTextSize(R.dimen.text_scale_title_small)
            text.setTextColor(R.color.matchingChoiceTextColor)
            text.htmlTemplateRaw = R.raw.html_text_template_horizontal_centered
            text.fillText(choice.choiceText.trim(), choice.blankable.blankMarker)
            text.setGravity(android.view.Gravity.CENTER)
            rendersOwnAccessibleContent = text.isHtml
        }
        contentDescription = null
        invalidate()
    }

    fun setChoiceState(state: ChoiceState) {
        currentChoiceState = state
        isSelected = state == ChoiceState.Selected
        invalidate()
    }

    fun setChoiceSize(params: ViewGroup.MarginLayoutParams) {
        layoutParams = params
    }

    fun setDebugMode(debugMode: Boolean) {
        this.debugMode = debugMode
        invalidate()
    }

    fun setStrokeColor(color: Int) {
        strokeColor = color
        invalidate()
    }

    fun setStrokeSize(size: Float) {
        strokeSize = size
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = getCornerRadius().toFloat()
        val half = strokeSize / 2f
        val left = half
        val top = half
        val right = width - half
        val bottom = height - half
        val middle = height / 2f

        path.reset()
        with(path) {
            // The notch sits on the start edge, in the middle, where the prompt's point arrives.
            moveTo(left + pointSize / 2f + radius, top)
            lineTo(right - radius, top)
            quadTo(right, top, right, top + radius)
            lineTo(right, bottom - radius)
            quadTo(right, bottom, right - radius, bottom)
            lineTo(left + pointSize / 2f + radius, bottom)
            quadTo(left + pointSize / 2f, bottom, left + pointSize / 2f, bottom - radius)
            lineTo(left + pointSize / 2f, middle + pointSize / 2f)
            lineTo(left + pointSize, middle)
            lineTo(left + pointSize / 2f, middle - pointSize / 2f)
            lineTo(left + pointSize / 2f, top + radius)
            quadTo(left + pointSize / 2f, top, left + pointSize / 2f + radius, top)
            close()
        }

        fill.apply {
            isAntiAlias = true
            color = when (currentChoiceState) {
                ChoiceState.Selected -> context.getColor(R.color.matchingChoiceSelectedBackground)
                else -> context.getColor(R.color.matchingChoiceDefaultBackground)
            }
            alpha = if (currentChoiceState == ChoiceState.Selected) SELECTED_FILL_ALPHA else 255
        }
        stroke.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            // Debug mode keeps the debug colour in every state.
            color = when {
                debugMode -> strokeColor
                currentChoiceState == ChoiceState.NotHighlighted -> strokeColor
                else -> context.getColor(R.color.matchingChoiceHighlightedBackground)
            }
            strokeWidth = when (currentChoiceState) {
                ChoiceState.NotHighlighted -> strokeSize
                else -> resources.getDimension(
                    if (debugMode) R.dimen.debug_stroke_highlighted_thickness else R.dimen.stroke_highlighted_thickness
                )
            }
        }
        canvas.drawPath(path, fill)
        canvas.drawPath(path, stroke)
    }

    private companion object {
        /** A selected choice is tinted, so its text stays readable. */
        const val SELECTED_FILL_ALPHA = 64
    }
}
