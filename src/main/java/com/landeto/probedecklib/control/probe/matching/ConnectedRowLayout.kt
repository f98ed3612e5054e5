/*
 * One row of a matching probe: a prompt cell on the left, a ChoicesContainer of choice cells on
 * the right, optional remediation text below, and a holder for result icons. onFinishInflate binds
 * these views by id, so every other method needs the row inflated from a layout that has them.
 * setRowPosition should come before setChoicesInContainers, because the position is copied into
 * each new cell. setChoicesInContainers must come before setHeight and setImagesOnArrows, since
 * both read the stored choices and height. attachChoice and detachChoice move single cells in and
 * out of the container.
 */
package com.landeto.probedecklib.control.probe.matching

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.landeto.probedecklib.R
import com.landeto.probedecklib.control.probe.matching.utils.MatchOptionSet
import com.landeto.probedecklib.control.probeText.ProbeText
import com.landeto.probedecklib.model.probe.Blankable
import com.landeto.probedecklib.utils.StringUtils
import com.landeto.probedecklib.utils.prepareTextForAccessibility
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@Instrumented
class ConnectedRowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    lateinit var choicesContainer: ChoicesContainer
    /**
     * Changed only through setupPromptText.
     */
    internal var isNoMatchRow = false
        private set
    /**
     * Row index given to ChoicesContainer.setChoices; changing it later does not update cells
     * already built.
     */
    private var mPosition = 0
    private var debug = false
    private val choiceMargin = resources.getDimension(R.dimen.choiceMargin)
    /**
     * Set only by setChoicesInContainers; setHeight and setImagesOnArrows throw
     * UninitializedPropertyAccessException if called first.
     */
    private lateinit var mChoices: List<MatchOptionSet.Choice>
    private var mChoicesHeight = 0
    private val cellPadding =
        resources.getDimension(R.dimen.match_cell_left_right_padding).toInt()
    private lateinit var promptCell: CellShapeLeft
    private lateinit var leftTextStub: ViewStub
    private lateinit var remediationTextStub: ViewStub
    private lateinit var resultImagesHolder: FrameLayout
    /**
     * Prompt text prepared for accessibility by setupPromptText; stays empty until that runs.
     */
    internal var promptAccessibilityText: CharSequence = ""
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Each id must exist in the inflated layout; a missing one fails here with a
        // NullPointerException.
        promptCell = findViewById(R.id.row_prompt_cell)!!
        choicesContainer = findViewById(R.id.row_choices_container)!!
        leftTextStub = findViewById(R.id.prompt_text_stub)!!
        remediationTextStub = findViewById(R.id.row_remediation_text_stub)!!
        resultImagesHolder = findViewById(R.id.result_image_holder)!!
    }

    /**
     * If the view already has a parent, it is removed from choicesContainer and not added again.
     * Otherwise it is inserted at index, or appended when index is past the end. Each insertion
     * triggers ChoicesContainer.onViewAdded, which recomputes the gaps.
     */
    fun attachChoice(view: CellShapeRight, index: Int) {
        if (view.parent != null) {
            choicesContainer.removeView(view)
        } else {
            // addView accepts an index equal to childCount, so only larger values need the plain
            // append.
            if (index > choicesContainer.childCount) {
                choicesContainer.addView(view)
            } else {
                choicesContainer.addView(view, index)
            }
        }
    }

    /**
     * If the view is already detached, the call only logs and returns, so a repeated detach does
     * nothing else.
     */
    fun detachChoice(view: CellShapeRight) {
        if (view.parent == null) {
            LogInstrumentation.d(
                TAG,
                "detachMovableSide(): child was already detached"
            )
            return
        }
        choicesContainer.removeView(view)
    }

    /**
     * A null listener leaves the container's previous listener in place. When the row has choices,
     * the prompt cell and its descendants are hidden from accessibility; with no choices it is
     * left on auto.
     */
    fun setChoicesInContainers(
        choices: List<MatchOptionSet.Choice>,
        choiceHeight: Int,
        listener: ChoicesContainer.OnChoiceClickListener? = null,
    ) {
        mChoices = choices
        mChoicesHeight = choiceHeight
        choicesContainer.run {
            setChoices(choices, mPosition)
            setChoiceLayoutSize(choiceHeight)
            listener?.let { this.listener = it }
            promptCell.importantForAccessibility = when (choices.isEmpty()) {
                true -> View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                false -> View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            }
        }
        requestLayout()
    }

    /**
     * Only the true case changes anything. It must run before setChoicesInContainers for the cells
     * to get debug strokes, because the container reads its flag while building cells.
     */
    fun setDebugMode(debugColor: Int, debugMode: Boolean) {
        debug = debugMode
        if (debug) {
            promptCell.fillColor = debugColor
            choicesContainer.debugMode = debugMode
        }
        invalidate()
    }

    /**
     * height covers the cells without their gaps, so the gaps are added back and the sum is
     * truncated to int. Example: height 300, three choices and an 8 px margin give a prompt height
     * of 316, and the row is 316 plus remediationHeight.
     */
    fun setHeight(height: Int, remediationHeight: Int) {
        layoutParams.apply {
            this.height =
                (height + choiceMargin * (mChoices.size - 1)).toInt().also { newHeight ->
                    promptCell.setPromptHeight(newHeight)
                } + remediationHeight
        }.let { layoutParams -> setLayoutParams(layoutParams) }
        requestLayout()
    }

    /**
     * Each icon is centred on its choice: top = index × (cell height + margin) + half a cell −
     * half an icon. Example: 100 px cells, an 8 px margin and a 24 px icon put the icon for index
     * 1 at 146.
     */
    fun setImagesOnArrows() {
        mChoices.forEachIndexed { index, choice ->
            val imageView = ImageView(context)
            val layoutParams = FrameLayout.LayoutParams(
                resources.getDimension(R.dimen.match_cell_icon_size).toInt(),
                resources.getDimension(R.dimen.match_cell_icon_size).toInt()
            )
            val topOfImageMargin = mChoicesHeight * index +
                    mChoicesHeight / 2 - resources.getDimension(R.dimen.match_cell_icon_size) / 2 +
                    choiceMargin * index
            // The icon is chosen per choice from isChoiceCorrect.
            val drawable = if (choice.isChoiceCorrect()) R.drawable.answer_correct_white
            else R.drawable.answer_incorrect_white
            imageView.setImageDrawable(
                imageView.resources.getDrawable(
                    drawable,
                    imageView.context.theme
                )
            )
            imageView.layoutParams = layoutParams
            imageView.translationY = topOfImageMargin
            resultImagesHolder.addView(imageView)
        }
    }

    fun setRowPosition(position: Int) {
        mPosition = position
    }

    /**
     * The blank marker is used for both the accessibility text and the shown text. numberOfChoices
     * is passed straight to the prompt cell.
     */
    fun setupPromptText(
        text: String,
        @ColorRes
        colorResource: Int = R.color.text_black,
        numberOfChoices: Int,
        blankable: Blankable,
        isNoMatchRow: Boolean = false,
    ) {
        promptAccessibilityText = prepareTextForAccessibility(
            text = text,
            context = context,
            blankMarker = blankable.blankMarker,
        )
        this.isNoMatchRow = isNoMatchRow
        // The shown prompt is trimmed with StringUtils.trim, centred, and padded on both sides by
        // cellPadding.
        ProbeText.fillStub(leftTextStub, context).apply {
            setTextSize(R.dimen.text_scale_title_small)
            setTextColor(colorResource)
            setHtmlTemplateRaw(R.raw.html_text_template_horizontal_centered)
            fillText(StringUtils.trim(text), blankMarker = blankable.blankMarker)
            setGravity(Gravity.CENTER)
            setPadding(cellPadding, 0, cellPadding, 0)
        }
        promptCell.numOfChoices = numberOfChoices
    }

    fun setupRemediationStub(remediation: String, blankable: Blankable) {
        // Blank remediation returns early, so the stub stays in whatever state the layout
        // declares.
        if (remediation.isBlank()) return
        ProbeText.fillStub(remediationTextStub, context).apply {
            setTextSize(R.dimen.text_scale_title_small)
            fillText(text = StringUtils.trim(remediation), blankMarker = blankable.blankMarker)
        }
        remediationTextStub.visibility = View.VISIBLE
    }

    companion object {
        const val TAG = "ConnectedRowLayout"
    }
}
