/*
 * Shows the result card for a matching probe by rebuilding two lists of ConnectedRowLayout rows:
 * one for the user's answers and one for the probe's correct answers. initCard must run first,
 * because it binds the views and links the scroller's position to the deck's swipe flags.
 * populateResults then stores the user's MatchOptionSet and builds both lists. It adds result
 * images to every row, sets a correct or incorrect label from MatchingProbe.isCorrect, and shows
 * the confidence title. All rows share one choice height derived from the longest movable and
 * fixed texts, so the given and correct rows line up.
 */
package com.landeto.probedecklib.control.probe.matching

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.children

import com.landeto.probedecklib.R
import com.landeto.probedecklib.control.AfterScrollView
import com.landeto.probedecklib.control.AfterScrollListener2
import com.landeto.probedecklib.control.probe.ProbeCardDeck
import com.landeto.probedecklib.control.probe.ProbeCardResult
import com.landeto.probedecklib.control.probe.matching.utils.MatchOptionSet
import com.landeto.probedecklib.control.probe.util.PopulateCardData
import com.landeto.probedecklib.core.Confidence
import com.landeto.probedecklib.model.probe.MatchingProbe
import com.landeto.probedecklib.utils.FragmentLauncher
import com.landeto.probedecklib.utils.dpToPx
import com.landeto.probedecklib.utils.setTintedImageResource

class ProbeCardMatchResult(
    context: Context,
    val cardData: PopulateCardData
) : ProbeCardResult<MatchOptionSet>(context, cardData) {
    private var confidence: Confidence? = null
    private lateinit var matchOptions: MatchOptionSet
    private var rowHeight: Int = 0
    private lateinit var confidenceLayout: ViewGroup
    private lateinit var confidenceLevel: TextView
    private lateinit var icon: ImageView
    private lateinit var resultView: TextView
    private lateinit var givenContent: LinearLayout
    private lateinit var correctContent: LinearLayout
    lateinit var remediationTextStub: ViewStub
    private lateinit var scroll: AfterScrollView
    private lateinit var spinner: ProgressBar

    /**
     * Counts divider lines added. It only ever increases, so at most one divider is added across
     * both lists and across repeated populateResults calls.
     */
    private var dividerPositionOffset = 0

    override fun getLayoutId(): Int = R.layout.control_card_result_match

    override fun initCard(
        cardDeck: ProbeCardDeck<MatchOptionSet>?,
        canSwipePrev: Boolean,
        canSwipeNext: Boolean,
        fragmentLauncher: FragmentLauncher
    ) {
        // Runs before the lookups below, which read their views from card.
        super.initCard(cardDeck, canSwipePrev, canSwipeNext, fragmentLauncher)
        handleChallengeMode()
        confidenceLayout = card.findViewById(R.id.confidence_result)
        confidenceLevel = card.findViewById(R.id.result_confidence_level)
        icon = card.findViewById(R.id.result_icon)
        resultView = card.findViewById(R.id.result_label)
        spinner = card.findViewById(R.id.spinner)
        givenContent = card.findViewById(R.id.given_answer_list)
        correctContent = card.findViewById(R.id.correct_answer_list)
        scroll = card.findViewById(R.id.probe_scroller)
        // A swipe back is allowed only when the scroller reports the top, and a swipe forward only
        // when it reports the bottom; canNotAfterScroll turns both swipes off.
        scroll.setOnAfterScrollListener(object : AfterScrollListener2 {
            override fun canAfterScroll(top: Boolean, bottom: Boolean) {
                deck.prevSwipeAllowed = top
                deck.nextSwipeAllowed = bottom
            }

            override fun canNotAfterScroll() {
                deck.prevSwipeAllowed = false
                deck.nextSwipeAllowed = false
            }
        })
        // Applies the scroller's current state at once, so the deck's swipe flags are set before
        // the first user scroll.
        scroll.refreshScrollState()
    }

    override fun populateResults(
        responses: MatchOptionSet,
        confidence: Confidence?
    ) {
        // Must be stored before the rows are built, because populateRow and largestChoiceHeight
        // read this field rather than the parameter.
        matchOptions = responses
        showDecryptedAnswerData(
            probe as MatchingProbe?, matchOptions
        )

        handleMedia(card, probe as MatchingProbe)

        // Runs after both lists are filled, so every row that was just added receives its images.
        setResultImagesOnChoices(givenContent)
        setResultImagesOnChoices(correctContent)

        // The outcome picks the icon, the label and the text colour; only the correct branch tints
        // its icon.
        if ((probe as MatchingProbe?)!!.isCorrect(matchOptions)) {
            icon.setTintedImageResource(R.drawable.test_icon_correct, R.color.spec_c15)
            resultView.setText(R.string.correct)
            resultView.setTextColor(context.getColor(R.color.spec_c15))
        } else {
            icon.setImageResource(R.drawable.test_icon_incorrect)
            resultView.setText(R.string.incorrect)
            resultView.setTextColor(context.getColor(R.color.text_red))
        }
        confidenceLayout.visibility = View.VISIBLE
        // A null confidence leaves the level text null.
        confidenceLevel.text = confidence?.title
    }

    override fun postChallengeClicked() {
        // nothing
    }

    override fun reset() {
        scroll.resetScroll()
    }

    override fun showMasteredUI() {
        nextButton.setText(R.string.finish_button)
    }

    override fun isScrollable() = scroll.isScrollable()
    /**
     * Reports the top flag when atTop is true and the bottom flag otherwise.
     */
    override fun isScrolledToLimit(atTop: Boolean): Boolean {
        return if (atTop) scroll.scrolledToTop else scroll.scrolledToBottom
    }

    /**
     * Populate the potentially changing user decrypted answers and the set correct answers
     */
    private fun showDecryptedAnswerData(probe: MatchingProbe?, userMatchOptions: MatchOptionSet) {
        // give prompts and choices without solutions for user given answers
        givenContent.removeAllViews()

        // Builds one given row for each option in the user's set, in order.
        for (i in 0 until userMatchOptions.size()) {
            addAnswerRow(i, givenContent, true, userMatchOptions)
        }

        // give prompts and choices with solutions for the correct answers
        correctContent.removeAllViews()

        // If probe is null, no correct set is built and the correct list stays empty. The loop
        // uses the user's count as its bound, so correctOptions must hold at least that many
        // options, or options[i] throws.
        val correctOptions = probe?.let { ProbeCardMatchHelper.buildMatchOptions(it) }
        for (i in 0 until userMatchOptions.size()) {
            if (correctOptions != null) {
                addAnswerRow(i, correctContent, false, correctOptions)
            }
        }
    }

    private fun addAnswerRow(
        i: Int,
        layout: LinearLayout,
        isGivenAnswer: Boolean,
        matchOptions: MatchOptionSet
    ) {
        var i = i
        // A negative index is clamped, so -1 builds row 0.
        if (i < 0) {
            i = 0
        }

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val inflatedMatchRow = inflater
            .inflate(R.layout.probe_matching_row_layout, layout, false) as ConnectedRowLayout
        inflatedMatchRow.setRowPosition(i)

        // A divider goes in when the option lacks a fixedId or a fixed label and no divider exists
        // yet. For example, with options fixed, fixed and unfixed, the divider lands before the
        // third given row, and the correct list then gets none.
        if ((matchOptions.options[i].fixedId == null || matchOptions.options[i].fixedText?.label == null) && dividerPositionOffset == 0) {
            // add a separator line once, before the first row without a fixed prompt
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(1)
            )
            // The same margin is used on all four sides of the one-pixel-high line.
            val marginSide = resources.getDimension(R.dimen.dividerMargin).toInt()
            params.setMargins(marginSide, marginSide, marginSide, marginSide)

            val lineBreak = View(context)
            lineBreak.setBackgroundColor(context.getColor(R.color.matchingDividerLine))
            lineBreak.setLayoutParams(params)

            layout.addView(lineBreak)

            dividerPositionOffset++
        }

        val option = matchOptions.options[i]

        populateRow(inflatedMatchRow, isGivenAnswer, option, i)

        layout.addView(inflatedMatchRow)
    }

    private fun populateRow(
        inflatedMatchRow: ConnectedRowLayout,
        isGivenAnswer: Boolean,
        option: MatchOptionSet.Option,
        i: Int
    ) {
        // A fixed label is drawn with the prompt colour and the choice count. Without one, the "no
        // match" string is drawn with count 0 and the extra true flag.
        var promptText: String? = option.fixedText?.label

        if (promptText != null) {
            inflatedMatchRow.setupPromptText(
                promptText,
                R.color.matchingPromptTextColor,
                option.choices.size,
                probe
            )
        } else {
            promptText = resources.getString(R.string.matching_no_match)
            inflatedMatchRow.setupPromptText(
                promptText,
                R.color.matchingNoMatch,
                0,
                probe,
                true
            )
        }

        val choices: List<MatchOptionSet.Choice> = option.choices

        var remediationTextHeight = 0
        // Only correct-answer rows get remediation text. That text is looked up by row index in
        // the stored matchOptions field, and its height is added to the row's height.
        if (!isGivenAnswer) {
            val remediationText = matchOptions.getRemediationText(i).label
            if (!isGivenAnswer && !TextUtils.isEmpty(remediationText)) {
                inflatedMatchRow.setupRemediationStub(remediationText!!, probe)
                remediationTextHeight =
                    ProbeCardMatchHelper.calculateRemediationHeight(givenContent, remediationText)
            }
        }

        // Every row uses the same choice height, taken from the longest movable and fixed texts, so
        // given and correct rows line up.
        val choiceHeight: Int = largestChoiceHeight

        // Choices are placed using the shared height, not a height per row.
        inflatedMatchRow.setChoicesInContainers(choices, choiceHeight)

        // The row height is the shared choice height times the number of choices; for example, 48
        // px × 3 choices = 144 px, plus any remediation height.
        inflatedMatchRow.setHeight(choiceHeight * option.choices.size, remediationTextHeight)
    }

    private fun setResultImagesOnChoices(content: LinearLayout) {
        for (rowLayout in content.children) {
            // Skips plain divider Views, which are children of the same layout.
            if (rowLayout is ConnectedRowLayout) {
                rowLayout.setImagesOnArrows()
            }
        }
    }

    /**
     * Recalculated on every access, which means once per row, from the stored matchOptions.
     */
    private val largestChoiceHeight: Int
        get() = ProbeCardMatchHelper.calculateMaxChoiceHeight(
            givenContent,
            matchOptions.getLongestMovableText(),
            matchOptions.getLongestFixedText()
        )

    /**
     * The cast throws if the base class's probe is not a MatchingProbe.
     */
    private val probe: MatchingProbe
        get() = super.probe as MatchingProbe
}
