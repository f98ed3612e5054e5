/*
 * Builds the result view for a select-and-replace card. initCard must run first: it binds the
 * card's child views to the lateinit fields and links the scroll position to the deck's swipe
 * flags. populateResults then rebuilds three lists and shows the overall verdict with the chosen
 * confidence title. The lists are the learner's picks, each with a right or wrong icon; the
 * full-score answers for each blank; and remediation explanations. Each read of probeTyped casts
 * the base probe, so a probe of another type throws ClassCastException.
 */
package com.landeto.probedecklib.control.probe.selecttext

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.landeto.probedecklib.R
import com.landeto.probedecklib.control.AfterScrollView
import com.landeto.probedecklib.control.AfterScrollListener2
import com.landeto.probedecklib.control.probe.ProbeCardDeck
import com.landeto.probedecklib.control.probe.ProbeCardResult
import com.landeto.probedecklib.control.probe.util.PopulateCardData
import com.landeto.probedecklib.core.Confidence
import com.landeto.probedecklib.model.answer.ScoredAnswer
import com.landeto.probedecklib.model.probe.FillInResponse
import com.landeto.probedecklib.model.probe.SelectAndReplaceProbe
import com.landeto.probedecklib.utils.FragmentLauncher
import com.landeto.probedecklib.utils.dpToPx
import com.landeto.probedecklib.utils.setTintedImageResource

class ProbeCardSelectTextResult(
    context: Context,
    cardData: PopulateCardData
) : ProbeCardResult<Array<FillInResponse>>(context, cardData) {

    /**
     * The lists are rebuilt before the verdict is set. The verdict comes from probe.isCorrect over
     * the whole response array, not from the per-pick icons.
     */
    override fun populateResults(responses: Array<FillInResponse>, confidence: Confidence?) {
        showDecryptedAnswerData(probeTyped, responses)
        handleMedia(card, probeTyped)

        val result = probe.isCorrect(responses)
        // Only the correct branch tints its icon; the incorrect icon keeps its own colours and
        // only the label turns red.
        if (result) {
            icon.setTintedImageResource(R.drawable.test_icon_correct, R.color.spec_c15)
            resultView.setText(R.string.correct)
            resultView.setTextColor(context.getColor(R.color.spec_c15))
        } else {
            icon.setImageResource(R.drawable.test_icon_incorrect)
            resultView.setText(R.string.incorrect)
            resultView.setTextColor(context.getColor(R.color.text_red))
        }

        confidenceLayout.visibility = View.VISIBLE
        // A null confidence leaves the label empty, but the layout is still made visible.
        confidenceLevel.text = confidence?.title

    }

    /**
     * Joins only answers scored exactly 1f, using the default ", " separator. For example, texts
     * "a", "b", "c" with scores 1, 0.5, 1 give "a, c".
     */
    private fun addCorrectAnswerRow(answers: Array<ScoredAnswer>) {
        val joined = answers
            .filter { it.score == 1f }
            .joinToString { it.text }
        val row = TextView(context)
        val scalableTextSize = row.context.resources.getDimension(R.dimen.text_scale_title_small)
        row.setTextSize(TypedValue.COMPLEX_UNIT_PX, scalableTextSize)
        row.setTextColor(row.context.getColor(R.color.text_deep_grey))
        row.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(dpToPx(8), 0, dpToPx(8), 0)
        }
        row.text = joined

        // A blank with no full-score answer adds no row.
        if (joined.isNotBlank()) correctContent.addView(row)
    }

    /**
     * The "Explanation" heading is added at index 0 whether or not a row follows. The container
     * stays GONE unless some row has remediation text.
     */
    private fun addExplanationRow(index: Int, fillInResponse: FillInResponse) {
        if (index == 0) {
            val explanationLabel = TextView(context)
            explanationLabel.setText(R.string.explanation)
            explanationLabel.textSize = 20f
            explanationLabel.setTextColor(explanationLabel.context.getColor(R.color.text_black))
            explanationLabel.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, dpToPx(8), 0, dpToPx(8))
            }
            explanationContent.addView(explanationLabel)
        }
        val answerText = fillInResponse.text
        // Joins the remediation of every answer for this response's blank, not only the answers
        // matching the response text. The result is null when the blank id is missing from the
        // map.
        val remediationText = probeTyped.answers[fillInResponse.blankId]?.filter {it.remediation != null }?.joinToString { it.remediation!! }
        val text = SpannableString("$answerText - $remediationText")
        val length = answerText.length
        // Only the answer text is bold. For "cat - a feline", the bold span covers characters 0 to
        // 3.
        text.setSpan(StyleSpan(Typeface.BOLD), 0, length, 0)
        val row = TextView(context)
        row.text = text
        // A null remediation would print as "null", but rows with no remediation are never added.
        // The first row added also reveals the container and the divider.
        if (!remediationText.isNullOrEmpty()) {
            explanationContent.addView(row);
            explanationContent.visibility = View.VISIBLE;
            correctAnswerDivider.visibility = View.VISIBLE
        }
    }

    private fun addUserResponseRow(layout: LinearLayout, fillInResponse: FillInResponse, context: Context) {
        val inflater = context. getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false so the parent can size the row; the row is then added explicitly
        // below.
        val row = inflater.inflate(R.layout.probe_selecttext_row_layout, layout, false)
        val cell1 = row.findViewById<TextView>(R.id.select_text_label)
        val cell2 = row.findViewById<ImageView>(R.id.select_correct)
        cell1.text = fillInResponse.text
        val drawableId = getDrawableIdFor(fillInResponse)
        // The correct icon is tinted like the result icon; the incorrect icon is used as is.
        if (drawableId == R.drawable.answer_icon_correct) {
            cell2.setTintedImageResource(drawableId, R.color.spec_c15)
        } else {
            cell2.setImageResource(drawableId)
        }

        layout.addView(row)
    }

    /**
     * The cast runs on every access rather than once.
     */
    private val probeTyped: SelectAndReplaceProbe
        get() = probe as SelectAndReplaceProbe

    /**
     * A pick counts as correct when the probe reports at least one matched answer for its blank id
     * and text.
     */
    private fun getDrawableIdFor(answer: FillInResponse): Int {
        val probe = probeTyped
        return if (probe.matchedAnswers(answer.blankId, answer.text).isNotEmpty()) {
            R.drawable.answer_icon_correct
        } else {
            R.drawable.answer_icon_incorrect
        }
    }

    private fun showDecryptedAnswerData(probe: SelectAndReplaceProbe, userChoices: Array<FillInResponse>) {
        // Each list is cleared before it is filled, so repeated calls do not duplicate rows.
        givenContent.removeAllViews()
        userChoices.forEach { response ->
            addUserResponseRow(givenContent, response, context)
        }

        correctContent.removeAllViews()
        probe.answers.entries.forEach {
            val id = it.key
            val answer = it.value
            // Blanks whose answer array is null are skipped; the map key is not used.
            if (answer != null) addCorrectAnswerRow(answer)
        }

        explanationContent.removeAllViews()
        // Stays hidden until addExplanationRow adds a row that has remediation text.
        explanationContent.visibility = View.GONE
        for (i in userChoices.indices) {
            val fillInResponse = userChoices[i]
            // The index is passed so the heading is added only before the first response.
            addExplanationRow(i, fillInResponse)
        }
    }

    override fun getLayoutId() = R.layout.control_card_selecttext_result

    override fun isScrollable(): Boolean {
        return scroll.canScroll()
    }

    override fun isScrolledToLimit(atTop: Boolean): Boolean {
        return if (atTop) {
            scroll.scrolledToTop
        } else {
            scroll.scrolledToBottom
        }
    }

    /**
     * This card shows nothing extra for the mastered state.
     */
    override fun showMasteredUI() {}

    override fun initCard(
        cardDeck: ProbeCardDeck<Array<FillInResponse>>,
        canSwipePrev: Boolean,
        canSwipeNext: Boolean,
        fragmentLauncher: FragmentLauncher?
    ) {
        // super runs first because the lookups below read the card it sets up.
        super.initCard(cardDeck, canSwipePrev, canSwipeNext, fragmentLauncher)
        handleChallengeMode()
        confidenceLayout = card.findViewById(R.id.confidence_result)
        confidenceLevel = card.findViewById(R.id.result_confidence_level)
        icon = card.findViewById(R.id.result_icon)
        resultView = card.findViewById(R.id.result_label)
        givenContent = card.findViewById(R.id.given_answer_list)
        correctContent = card.findViewById(R.id.correct_answer_list)
        correctAnswerDivider = card.findViewById(R.id.correct_answer_divider)
        explanationContent = card.findViewById(R.id.explanation_layout)
        spinner = card.findViewById(R.id.spinner)
        scroll = card.findViewById(R.id.probe_scroller)
        // Ties swiping to the scroll position. Swiping back is allowed only at the top and swiping
        // forward only at the bottom; canNotAfterScroll turns both off.
        scroll.setOnAfterScrollListener(object : AfterScrollListener2 {
            override fun canAfterScroll(fromTop: Boolean, fromBottom: Boolean) {
                deck.prevSwipeAllowed = fromTop
                deck.nextSwipeAllowed = fromBottom
            }

            override fun canNotAfterScroll() {
                deck.prevSwipeAllowed = false
                deck.nextSwipeAllowed = false
            }
        })
        // Called only after the listener is attached.
        scroll.updateScrollState()
    }

    /**
     * All of these are assigned in initCard. Reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var confidenceLayout: ViewGroup
    private lateinit var confidenceLevel: TextView
    private lateinit var icon: ImageView
    private lateinit var resultView: TextView
    private lateinit var givenContent: LinearLayout
    private lateinit var correctContent: LinearLayout
    private lateinit var correctAnswerDivider: View
    private lateinit var explanationContent: LinearLayout
    private lateinit var spinner: ProgressBar
    private lateinit var scroll: AfterScrollView
}
