/*
 * Shows a matching probe as a card and lets the user rearrange choices between fixed prompts
 * before submitting. The card builds a shuffled MatchOptionSet, draws the question header and
 * media, and then, in a task posted to the main looper, adds one ConnectedRowLayout per option and
 * hides the spinner. A first tap selects a choice and highlights all the others. A second tap on a
 * highlighted choice swaps the two, animated with a transition, and the same swap is applied to
 * matchOptions. The state shared across calls is currentSelectedChoice, the animating flag and the
 * views map from row number to row layout; a confidence click submits matchOptions to the deck.
 */
package com.landeto.probedecklib.control.probe.matching

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup

import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.transition.ChangeBounds
import androidx.transition.ChangeTransform

import com.landeto.probedecklib.R
import com.landeto.probedecklib.control.probe.ProbeCard
import com.landeto.probedecklib.control.probe.ProbeCardDeck
import com.landeto.probedecklib.control.probe.matching.utils.MatchOptionSet
import com.landeto.probedecklib.control.probe.util.PopulateCardData
import com.landeto.probedecklib.control.probeText.ProbeText
import com.landeto.probedecklib.core.Confidence
import com.landeto.probedecklib.core.ProbeRenderingConfig
import com.landeto.probedecklib.model.probe.MatchingProbe
import com.landeto.probedecklib.model.probe.Probe
import com.landeto.probedecklib.utils.FragmentLauncher
import com.landeto.probedecklib.utils.StringUtils
import com.landeto.probedecklib.utils.dpToPx
import com.landeto.probedecklib.utils.findViewsById

/**
 * The card also listens for choice taps from every row's choices container, because populateRow
 * passes itself into setChoicesInContainers.
 */
class ProbeCardMatchQuestion(context: Context, val cardData: PopulateCardData)
    : ProbeCard<MatchOptionSet>(context), ChoicesContainer.OnChoiceClickListener {
    /**
     * The cast throws a ClassCastException when the card data holds any other probe type, so this
     * card must only be built for matching probes.
     */
    val probe = cardData.probe as MatchingProbe
    val confidences = cardData.confidences.toTypedArray()
    private val confidenceLabelText = cardData.confidenceLabelText
    val probeRenderingConfig = cardData.probeRenderingConfig
    /**
     * This is read once at construction, and populateRow passes it with each option's debug colour
     * to the row.
     */
    private var isDebugMode = cardData.probeRenderingConfig.shouldEnableCheats()
    var matchOptions: MatchOptionSet? = null
    /**
     * The object is mutated in place rather than replaced; both fields equal
     * CURRENT_SELECTION_EMPTY (-1) when no choice is selected.
     */
    private val currentSelectedChoice: ChoicePosition = ChoicePosition(CURRENT_SELECTION_EMPTY, CURRENT_SELECTION_EMPTY)
    /**
     * This is true while a swap transition runs or is resumed, and onChoiceClick ignores every tap
     * while it is set, so a second swap cannot start mid-animation.
     */
    internal var animating = false

    private var confidenceButtons: RadioGroup? = null

    /**
     * This is computed once, on the first populateRow, from the longest movable and fixed texts,
     * so matchOptions must already be built by then; every row and choice is then sized to this
     * one height.
     */
    private val largestChoiceHeight by lazy {
        ProbeCardMatchHelper.calculateMaxChoiceHeight(givenContent,
                matchOptions?.getLongestMovableText()?: "", matchOptions?.getLongestFixedText())
    }
    /**
     * This is 0 until the divider is inserted and 1 afterwards, and it shifts the child index of
     * every later row by one.
     */
    private var dividerPositionOffset = 0

    private val headerLayout by lazy {
        card.findViewById(R.id.header_layout) as LinearLayout
    }

    private val givenContent by lazy {
        card.findViewById(R.id.given_answer_list) as LinearLayout
    }
    override fun getLayoutId(): Int = R.layout.control_card_answer_match

    /**
     * This maps row number to its row layout, and it is how a ChoicePosition (row, index) is
     * turned back into views in onChoiceClick, swapRows and selectedChoiceAccessibilityText.
     */
    val views = HashMap<Int, ConnectedRowLayout>()
    val inflater by lazy {
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun isScrollable(): Boolean {
        return true
    }

    /**
     * The card reports that it has reached its scroll limit only when it is asked about the top
     * edge.
     */
    override fun isScrolledToLimit(atTop: Boolean): Boolean {
        return atTop
    }

    /** Accessibility text of the currently selected choice, or null when nothing is selected. */
    internal fun selectedChoiceAccessibilityText(): CharSequence? {
        // If either field is still -1, nothing is selected, and the method falls through to null.
        if (currentSelectedChoice.rowNumber != -1 && currentSelectedChoice.indexNumber != -1) {
            val containerHolder = views[currentSelectedChoice.rowNumber]
            val container = containerHolder?.choicesContainer
            val choice = container?.getChildAt(currentSelectedChoice.indexNumber)

            if (choice is CellShapeRight) {
                return choice.choiceAccessibilityText
            }
        }

        return null
    }

    override fun initCard(
        cardDeck: ProbeCardDeck<MatchOptionSet>?,
        canSwipePrev: Boolean,
        canSwipeNext: Boolean,
        fragmentLauncher: FragmentLauncher
    ) {
        // The super call runs first, then the confidence buttons are set up, then the options are
        // built before fillStub draws them, because fillStub and the rows read matchOptions.
        super.initCard(cardDeck, canSwipePrev, canSwipeNext, fragmentLauncher)
        this.initConfidenceButtons(this.confidences, this.confidenceLabelText)
        matchOptions = ProbeCardMatchHelper.buildMatchOptions(probe)
        matchOptions?.let { fillStub(it) }
    }
    /**
     * The choices are shuffled before anything is drawn, so the order first shown is the shuffled
     * one that later swaps and the submitted answer start from.
     */
    fun fillStub(matchOption:MatchOptionSet) {
        matchOption.shuffleChoices()
        val view = LayoutInflater.from(context).inflate(R.layout.control_probe_match_header, headerLayout, false) as ViewGroup
        val stub = view.findViewById<ViewStub>(R.id.matching_instructions_stub)
        val questionTextFlow = ProbeText.fillStub(stub, context)
        questionTextFlow.setHtmlTemplateRaw(R.raw.html_text_template_horizontal_centered)
        questionTextFlow.setTextSize(R.dimen.text_scale_title_large)
        questionTextFlow.setTextColor(R.color.text_black)
        questionTextFlow.setGravity(Gravity.CENTER)
        questionTextFlow.fillText(StringUtils.trim(probe.question), probe.blankMarker)
        headerLayout.addView(view)

        // The thumbnail layout is inflated against givenContent's grandparent for its layout
        // params, but addMultiMediaLayout attaches it one level higher.
        val parent = (givenContent.parent.parent as ViewGroup)
        val multimediaLayout = inflater.inflate(R.layout.control_multimedia_thumbnail, parent, false)
        handleMedia(multimediaLayout, probe)
        val spinner = card.findViewById(R.id.spinner) as ProgressBar
        // Building the rows, attaching the media and hiding the spinner are deferred to a later
        // main-thread pass, so they run after the current layout work rather than inside initCard.
        Handler(Looper.getMainLooper()).post {
            showDecryptedAnswerData(matchOptions)
            addMultiMediaLayout(multimediaLayout as LinearLayout)
            spinner.visibility = View.INVISIBLE
        }

    }

    /**
     * Media is handled twice: once for the thumbnail layout and once for the whole card view.
     */
    override fun handleMedia(multimediaLayout: View?, probe: Probe<*>?) {
        super.handleMedia(multimediaLayout, probe)
        super.handleMedia(card, probe)
    }
    /**
     * Existing rows are removed first, then one row is added per option, in option order.
     */
    private fun showDecryptedAnswerData(userMatchOptions: MatchOptionSet?) {

        userMatchOptions?.let {
            givenContent.removeAllViews()
            for (position in 0 until it.size()) {
                addAnswerRow(position, givenContent, it.options[position])
            }
        }
    }

    private fun addAnswerRow(position: Int, layout: LinearLayout, option: MatchOptionSet.Option) {
        // A negative position is clamped to row 0.
        val row = if (position < 0) 0 else position
        val connectedRowLayout = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.probe_matching_row_layout, layout, false) as ConnectedRowLayout
        connectedRowLayout.setRowPosition(row)
        // A single divider goes before the first row that has no fixed prompt
        if ((option.fixedId == null || option.fixedText?.label == null) && dividerPositionOffset == 0) {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1))
            val margin = resources.getDimension(R.dimen.dividerMargin).toInt()
            params.setMargins(margin,margin,margin,margin)
            val divider = View(context)
            divider.setBackgroundColor(context.getColor(R.color.matchingDividerLine))
            divider.layoutParams = params
            layout.addView(divider, row)
            dividerPositionOffset++
        }
        populateRow(connectedRowLayout, option)
        views[row] = connectedRowLayout
        // The offset keeps each row after the divider one child index further down.
        layout.addView(connectedRowLayout, row + dividerPositionOffset)
    }
    private fun addMultiMediaLayout(multiMediaLayout: LinearLayout) {
        val parent = (givenContent.parent.parent.parent as ViewGroup)
        parent.addView(multiMediaLayout)
    }

    /**
     * An announcement is made only when the child at indexNumber is a CellShapeRight; any other
     * child, or none, is skipped silently.
     */
    internal fun announceMatchAt(rowLayout: ConnectedRowLayout, indexNumber: Int) {
        val choice =
            rowLayout.choicesContainer.getChildAt(indexNumber)
        if (choice is CellShapeRight) {
            announceNewMatch(choice)
        }
    }

    private fun announceNewMatch(movedChoice: CellShapeRight) {
        //Only places it in view. Still need to test if it can actually be seen.
        if (movedChoice.parent != null && movedChoice.isAttachedToWindow) {
            movedChoice.announceForAccessibility(movedChoice.accessibilityLabel())
        }
    }

    /**
     * A row with a fixed label shows it with the number of choices; a row without one shows the
     * "no match" string in its own colour, with a count of 0 and the extra true flag.
     */
    private fun populateRow(connectedRowLayout: ConnectedRowLayout, option: MatchOptionSet.Option) {
        option.fixedText?.label?.let {
            connectedRowLayout.setupPromptText(it,R.color.matchingPromptTextColor,option.choices.size, probe)
        }?: run {
            val str = resources.getString(R.string.matching_no_match)
            connectedRowLayout.setupPromptText(str,R.color.matchingNoMatch,0,probe,true)
        }
        val choices = option.choices
        connectedRowLayout.setDebugMode(option.debugColor, isDebugMode)
        connectedRowLayout.setChoicesInContainers(choices, largestChoiceHeight, this)
        // The lambda is read whenever the container asks for it, so the container always sees the
        // current selection's text rather than a copy taken now.
        connectedRowLayout.choicesContainer.selectedChoiceProvider = {
            this.selectedChoiceAccessibilityText()
        }

        // Set height of connected row layout
        connectedRowLayout.setHeight(option.choices.size * largestChoiceHeight, 0)
    }

    /**
     * This handles a tap as three steps. Tapping an unhighlighted choice stores it as the
     * selection, highlights every choice and marks that choice Selected. Tapping the selected
     * choice again clears the selection. Tapping a highlighted choice swaps it with the stored
     * selection and then clears everything.
     */
    override fun onChoiceClick(position: ChoicePosition) {
        if (animating) {
            return
        }
        // The tapped position must resolve to an existing CellShapeRight child; otherwise the cast
        // throws.
        val choice = views[position.rowNumber]?.choicesContainer?.getChildAt(position.indexNumber) as CellShapeRight

        when (choice.currentChoiceState) {
            ChoiceState.Selected -> {
                currentSelectedChoice.setRowAndIndex(CURRENT_SELECTION_EMPTY, CURRENT_SELECTION_EMPTY)
                updateChoiceStates(ChoiceState.NotHighlighted)
            }
            ChoiceState.Highlighted -> {
                swapRows(ChoicePosition(currentSelectedChoice.rowNumber, currentSelectedChoice.indexNumber), position)
                currentSelectedChoice.setRowAndIndex(CURRENT_SELECTION_EMPTY, CURRENT_SELECTION_EMPTY)
                updateChoiceStates(ChoiceState.NotHighlighted)
            }
            ChoiceState.NotHighlighted -> {
                currentSelectedChoice.setRowAndIndex(position)
                updateChoiceStates(ChoiceState.Highlighted)
                choice.setChoiceState(ChoiceState.Selected)
            }
        }
    }

    /**
     * A swap within one row moves the two views' y values and reorders that row's choices. A swap
     * across rows detaches both views and re-attaches each one in the other row at the other's
     * index. In both cases the view change is made right after beginDelayedTransition, so the
     * transition animates it, and the model is updated to match.
     */
    private fun swapRows(fromPosition: ChoicePosition, toPosition: ChoicePosition) {
        //Helps if you know where you are going, here are representations of the pairs of objects
        val fromRow = views[fromPosition.rowNumber]
        //fromRow is the row that is being swapped, rowNumber
        val toRow = views[toPosition.rowNumber]
        //toRow is the row it is swapping to, oldRow
        val fromView = fromRow!!.choicesContainer.getChildAt(fromPosition.indexNumber) as CellShapeRight
        //fromView is the choice that is selected to be swapped, swappedChoice
        var toView = toRow!!.choicesContainer.getChildAt(toPosition.indexNumber) as CellShapeRight
        //toView is the choice at the target position, otherChoice
        if (fromPosition.rowNumber == toPosition.rowNumber) {
            // Same-row transition.
            val options = matchOptions?.options?.get(fromPosition.rowNumber)
            // This transition targets only the two swapped views, so the rest of the card does not
            // animate.
            val transition = TransitionSet()
                .addTransition(ChangeBounds())
                .addTransition(ChangeTransform())
                .addTarget(fromView)
                .addTarget(toView)
                .setInterpolator(AccelerateDecelerateInterpolator()).setDuration(ProbeCardMatchQuestion.TRANSITION_ANIMATION_DURATION)
            transition.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                    animating = true
                }

                override fun onTransitionEnd(transition: Transition) {
                    animating = false
                    // Rebuild the row's choices from the rearranged options
                    matchOptions?.options?.get(fromPosition.rowNumber)?.choices?.let { fromRow.setChoicesInContainers(it,largestChoiceHeight) }
                    fromView.updateCurrentPosition(fromPosition.rowNumber, toPosition.indexNumber)
                    toView.updateCurrentPosition(toPosition.rowNumber, fromPosition.indexNumber)

                    // After the swap, the moved choice sits at toPosition's index in the same row,
                    // and that is what is announced.
                    announceMatchAt(fromRow, toPosition.indexNumber)
                }

                override fun onTransitionCancel(transition: Transition) {
                    animating = false
                }

                override fun onTransitionPause(transition: Transition) {
                    animating = false
                }

                override fun onTransitionResume(transition: Transition) {
                    animating = true
                }
            })
            // beginDelayedTransition must run before the y values change so that it captures the
            // starting bounds.
            TransitionManager.beginDelayedTransition(givenContent, transition)
            // Swap the vertical positions of the two choices
            val fromMenuPositionY = fromView.y
            fromView.y = toView.y
            toView.y = fromMenuPositionY
            // rearrangeChoices receives the two indices in the same from-then-to order as the view
            // swap.
            options?.rearrangeChoices(fromPosition.indexNumber, toPosition.indexNumber)
        } else {
            // Different-row transition.
            val transition = TransitionSet()
                .addTransition(ChangeBounds())
                .addTransition(ChangeTransform())
                .setInterpolator(AccelerateDecelerateInterpolator()).setDuration(ProbeCardMatchQuestion.TRANSITION_ANIMATION_DURATION)
            transition.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                    animating = true
                }

                override fun onTransitionEnd(transition: Transition) {
                    animating = false
                    fromView.updateCurrentPosition(toPosition.rowNumber, toPosition.indexNumber)
                    toView.updateCurrentPosition(fromPosition.rowNumber, fromPosition.indexNumber)
                    fromView.clearAnimation()
                    toView.clearAnimation()
                    fromRow!!.detachChoice(fromView)
                    toRow!!.detachChoice(toView)

                    // The selected choice now sits in toRow at toPosition's index, so the
                    // announcement reads it there.
                    announceMatchAt(toRow, toPosition.indexNumber)
                }

                override fun onTransitionCancel(transition: Transition) {
                    animating = false
                }

                override fun onTransitionPause(transition: Transition) {
                    animating = false
                }

                override fun onTransitionResume(transition: Transition) {
                    animating = true
                }
            })
            // As in the same-row case, the transition starts before the detach and attach calls so
            // that they are animated.
            TransitionManager.beginDelayedTransition(givenContent, transition)

            fromRow.detachChoice(fromView)
            toRow.detachChoice(toView)
            toRow.attachChoice(fromView, toPosition.indexNumber)
            fromRow.attachChoice(toView, fromPosition.indexNumber)
            // swapChoiceBetweenRows receives the same two positions, keeping the submitted options
            // in line with what the rows show.
            matchOptions?.swapChoiceBetweenRows(fromPosition, toPosition)
        }
    }

    /**
     * Every view found under the id Int.MAX_VALUE in this card is cast to CellShapeRight and given
     * the same state, so only CellShapeRight views may carry that id.
     */
    private fun updateChoiceStates(newState: ChoiceState) {
        findViewsById(Int.MAX_VALUE, this).forEach {
            val newChoiceView = it as CellShapeRight
            newChoiceView.setChoiceState(newState) }
    }

    /**
     * Reset clears only the confidence selection and its focus; the rows and matchOptions keep
     * their current arrangement.
     */
    override fun reset() {
        confidenceButtons?.clearCheck()
        confidenceButtons?.clearFocus()
    }

    override fun postConfidenceClicked() {
        answerQuestion()
    }

    private fun answerQuestion() {
        // The current matchOptions, including every swap made so far, is the response that gets
        // submitted.
        deck.submitResponse(this.matchOptions)
    }

    companion object {
        /**
         * Both swap transitions last 500 ms.
         */
        private const val TRANSITION_ANIMATION_DURATION: Long = 500
        /**
         * -1 marks an empty selection because it can never be a real row number or index.
         */
        private const val CURRENT_SELECTION_EMPTY = -1
    }
}
