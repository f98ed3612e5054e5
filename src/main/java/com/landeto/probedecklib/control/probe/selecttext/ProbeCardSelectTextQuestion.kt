/*
 * Renders a select-text probe as one spannable sentence in which each selectable token is a
 * clickable, colored range, and turns the tokens the user marks into fill-in responses.
 * formatSpans rebuilds the whole text and the selectableTexts map from probe.text. A click on a
 * token either flips its selection or, for selectAndReplaceText probes, opens a dialog whose Done
 * action edits the token and rebuilds the text again, while updateSpans recolors just one range.
 * After every change the map's background sets go to the RoundedBgTextView in token order.
 * initCard must run before any of this because every step looks up views on card, and
 * postConfidenceClicked submits only the selected tokens.
 */
package com.landeto.probedecklib.control.probe.selecttext

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.text.Annotation
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.UiThread
import androidx.appcompat.app.AlertDialog

import com.landeto.probedecklib.R
import com.landeto.probedecklib.control.probe.ProbeCard
import com.landeto.probedecklib.control.probe.ProbeCardDeck
import com.landeto.probedecklib.control.probe.util.PopulateCardData
import com.landeto.probedecklib.control.probeText.ProbeText
import com.landeto.probedecklib.control.views.roundedbgtextview.BackgroundSet
import com.landeto.probedecklib.control.views.roundedbgtextview.RoundedBgTextView
import com.landeto.probedecklib.core.Confidence
import com.landeto.probedecklib.model.probe.FillInResponse
import com.landeto.probedecklib.model.probe.ProbeType
import com.landeto.probedecklib.model.probe.SelectTextProbe
import com.landeto.probedecklib.utils.DebugSignatureCheck
import com.landeto.probedecklib.utils.FragmentLauncher
import com.landeto.probedecklib.utils.dpToPx

class ProbeCardSelectTextQuestion(context: Context, cardData: PopulateCardData) :
    ProbeCard<Array<FillInResponse>>(context) {

    companion object {

        /**
         * Each call builds fresh drawables plus the text color resource used for an unselected
         * token; formatSpans calls both builders once per selectable token on every rebuild.
         */
        private fun buildDefaultBackgroundSet(resources: Resources) = BackgroundSet(
            resources.getDrawable(R.drawable.rounded_text_bg_default, null),
            resources.getDrawable(R.drawable.rounded_text_bg_default_left, null),
            resources.getDrawable(R.drawable.rounded_text_bg_default_mid, null),
            resources.getDrawable(R.drawable.rounded_text_bg_default_right, null),
            R.color.text_deep_grey
        )

        private fun buildSelectedBackgroundSet(resources: Resources) = BackgroundSet(
            resources.getDrawable(R.drawable.rounded_text_bg_selected, null),
            resources.getDrawable(R.drawable.rounded_text_bg_selected_left, null),
            resources.getDrawable(R.drawable.rounded_text_bg_selected_mid, null),
            resources.getDrawable(R.drawable.rounded_text_bg_selected_right, null),
            R.color.text_white
        )
    }

    /**
     * The cast throws ClassCastException at construction if the card data holds any other probe
     * kind.
     */
    val probe: SelectTextProbe = cardData.probe as SelectTextProbe
    /**
     * Keyed by token id; a LinkedHashMap keeps first-insertion order, so the values follow the
     * order of probe.text even when formatSpans replaces entries for existing keys.
     */
    val selectableTexts = LinkedHashMap<String, SelectableText>()
    private val confidences = cardData.confidences.toTypedArray<Confidence>()
    private val confidenceLabelText = cardData.confidenceLabelText

    init {
        // Must be set here because initCard reads probeRenderingConfig to decide whether to show
        // the probe id.
        this.probeRenderingConfig = cardData.probeRenderingConfig
    }

    /**
     * Each selectable token gets its own span bound to its SelectableText, so a click knows which
     * token to toggle or edit.
     */
    private fun buildClickableSpan(selectableText: SelectableText) = object : ClickableSpan() {
        override fun onClick(widget: View) {
            val selectableTextView =
                card.findViewById<RoundedBgTextView>(R.id.selectableTextView)
            // Declared before the dialog exists so the keyboard listener below can cancel it; it
            // is assigned right after create(), before the dialog is shown and the field can send
            // a Done action.
            var alertDialog: AlertDialog? = null

            if (probe.type == ProbeType.selectAndReplaceText) {
                val inputEditTextField = EditText(widget.context).apply {

                    this.setSingleLine(true)
                    // set the imeOption as needed
                    this.imeOptions = EditorInfo.IME_ACTION_DONE

                    // set a listener to respond to the keyboard done button
                    this.setOnEditorActionListener { _, actionId, _ ->
                        return@setOnEditorActionListener when (actionId) {
                            EditorInfo.IME_ACTION_DONE -> {
                                // Pressing Done on the keyboard commits exactly like the positive
                                // button, then closes the dialog, which would otherwise stay open.
                                performDoneAction(this)
                                alertDialog?.cancel()
                                true
                            }
                            else -> false
                        }
                    }

                }

                val container = LinearLayout(widget.context)
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                val sideMargin = dpToPx(20)
                layoutParams.setMargins(sideMargin, dpToPx(15), sideMargin, 0)
                inputEditTextField.layoutParams = layoutParams

                with (inputEditTextField) {
                    setText(selectableText.textToken.text)
                    addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            // Once the field is cleared (newlines ignored), the hint shows the
                            // token's original text so the user still sees what is being replaced.
                            if (s?.toString()?.replace("\n", "").isNullOrEmpty()) {
                                hint = selectableText.textToken.originalText.replace("\n", "")
                            }
                        }

                        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                            /* No implementation needed for typical use-case*/
                        }

                        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                            /* No implementation needed for typical use-case*/
                        }
                    })
                }

                container.addView(inputEditTextField)

                AlertDialog.Builder(widget.context).apply {
                    setTitle(R.string.type_correction)
                    setView(container)
                    // The negative button does nothing beyond the dialog's default dismiss, so the
                    // token is left unchanged.
                    setPositiveButton(R.string.button_done) { _, _ -> performDoneAction(inputEditTextField) }
                    setNegativeButton(R.string.cancel) { _, _ -> }
                    setNeutralButton(R.string.button_reset, null)
                }.create().apply {

                    // we must override the listener to prevent the alert dialog from automatically dismissing (when we press the 'neutral' reset button)

                    setOnShowListener {
                        // Replacing the neutral button's click listener after the dialog is shown
                        // keeps the dialog open; reset only clears the field and shows the
                        // original as a hint, and the token changes only when Done is pressed.
                        getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                            inputEditTextField.setText("")
                            inputEditTextField.hint =
                                selectableText.textToken.originalText.replace("\n", "")
                        }
                    }
                }.apply { alertDialog = this }.show()
            } else {
                // Plain select-text probes just flip the selection with no dialog.
                selectableText.selected = !selectableText.selected
            }

            // Recolors only this token's range; a non-null result is assigned back so the view
            // redraws with the new span.
            val update = updateSpans(selectableText)
            if (update != null) {
                selectableTextView.text = update
            }

            // Background sets are passed again in map order so they stay matched to the token
            // ranges.
            selectableTextView?.setBackgroundSets(selectableTexts.map { it.value.currentBackgroundSet })
            selectableTextView?.invalidate()
        }

        private fun performDoneAction(inputEditTextField: EditText) {
            // Input is trimmed, so text made only of spaces counts as empty. For example, original
            // "teh" and input " the " store "the" and mark the token selected, while input "teh"
            // stores it but leaves it unselected.
            val s = inputEditTextField.text.toString().trim()
            if (s.isEmpty()) {
                // Empty input reverts the token to its original text and clears the selection.
                selectableText.textToken.text = selectableText.textToken.originalText
                selectableText.selected = false
            } else {
                selectableText.textToken.text = s
                selectableText.textToken.associatedAnswer?.answerText = s
                selectableText.selected = s != selectableText.textToken.originalText
            }
            // Rebuilds the whole text because the token's length may have changed, which shifts
            // the ranges of every later token.
            formatSpans(selectableText)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Does not call super, so the link color and underline are not applied and the
            // ForegroundColorSpan alone sets the token's color.
            ds.isUnderlineText = false
        }
    }

    @UiThread
    internal fun formatSpans(selectedText: SelectableText? = null) {
        val ssb = SpannableStringBuilder()
        var lastIndex = 0

        this.probe.text.forEach { content ->
            ssb.append(content.text)

            // The search starts at the previous end, so it finds the text just appended even if
            // the same words appeared earlier. For example, tokens "The " and "cat" give ranges
            // 0–4 and 4–7.
            val startIndex = ssb.indexOf(content.text, lastIndex)
            lastIndex = startIndex + content.text.length


            if (content.isSelectable) {
                val backgroundSetDefault = buildDefaultBackgroundSet(resources)
                val backgroundSetSelected = buildSelectedBackgroundSet(resources)

                val selectableText =
                    SelectableText(
                        content,
                        false,
                        startIndex,
                        lastIndex,
                        backgroundSetDefault,
                        backgroundSetSelected
                    )
                if (selectedText == null) {
                    selectableTexts[content.id] = selectableText
                } else {
                    if (selectedText.textToken.id == content.id) {
                        selectableText.selected = selectedText.selected
                        selectableTexts[content.id] = selectableText
                    } else {
                        // Tokens not yet in the map default to unselected.
                        selectableText.selected = selectableTexts[content.id]?.selected ?: false
                        selectableTexts[content.id] = selectableText
                    }
                }

                val colorValue = getColorValue(selectableText.currentBackgroundSet)

                val colorSpan = ForegroundColorSpan(colorValue)
                // Kept on the SelectableText so updateSpans can later remove exactly this span.
                selectableText.colorSpan = colorSpan

                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does
                // not extend the range; the annotation with value "rounded" marks the same range
                // as the click and color spans.
                ssb.setSpan(Annotation("key", "rounded"), startIndex, lastIndex, 33)
                ssb.setSpan(buildClickableSpan(selectableText), startIndex, lastIndex, 33)
                ssb.setSpan(colorSpan, startIndex, lastIndex, 33)
            }
        }

        card.findViewById<RoundedBgTextView>(R.id.selectableTextView).let {
            // Hides the highlight LinkMovementMethod would paint over a pressed clickable span.
            it.highlightColor = Color.TRANSPARENT
            it.text = ssb
            // Without LinkMovementMethod the ClickableSpans would not receive clicks.
            it.movementMethod = LinkMovementMethod.getInstance()
            it.setBackgroundSets(selectableTexts.map { selectableText -> selectableText.value.currentBackgroundSet })
        }
    }

    @ColorInt
    private fun getColorValue(backgroundSet: BackgroundSet) = context.getColor(backgroundSet.textColor)

    override fun getLayoutId(): Int = R.layout.control_card_selecttext_question

    override fun isScrollable(): Boolean = false

    override fun initCard(cardDeck: ProbeCardDeck<Array<FillInResponse>>, canSwipePrev: Boolean, canSwipeNext: Boolean, fragmentLauncher: FragmentLauncher) {
        super.initCard(cardDeck, canSwipePrev, canSwipeNext, fragmentLauncher)
        // The probe id label appears only in debuggable builds whose rendering config asks for it.
        if (DebugSignatureCheck.isDebuggable(context) && probeRenderingConfig.shouldShowProbeId()) {
            card.findViewById<TextView>(R.id.probe_id).apply {
                visibility = View.VISIBLE
                text = "probe id: ${probe.id}"
            }
        }
        ProbeText.fillStub(card.findViewById<ViewStub>(R.id.probe_text_stub), context).apply {
            setTextSize(R.dimen.text_scale_title_large)
            gravity = Gravity.CENTER
            setTextColor(R.color.text_black)
            fillText(probe.question, probe.blankMarker)
        }
        // Must follow super.initCard, which this code relies on to set up card before the span
        // view is looked up.
        formatSpans()
        handleMedia(card, probe)
        initConfidenceButtons(confidences, confidenceLabelText)
    }

    override fun postConfidenceClicked() {
        // Only selected tokens become responses, in token order; a token with no associated answer
        // yields a response with null id and text.
        val filteredMap = selectableTexts.filter { e -> e.value.selected }
        val responses = filteredMap.map {
            FillInResponse(
                it.value.textToken.associatedAnswer?.id,
                it.value.textToken.associatedAnswer?.answerText
            )
        }.toTypedArray()

        // Nothing is submitted when no token is selected.
        if (responses.isNotEmpty()) {
            deck.submitResponse(responses)
        }
    }

    /**
     * Always reports being at the scroll limit, matching isScrollable returning false.
     */
    override fun isScrolledToLimit(atTop: Boolean) = true

    // helper function so we don't need to redraw entire item when toggling a single span
    fun updateSpans(selectableText: SelectableText): Spannable? {
        val spans =
            card.findViewById<RoundedBgTextView>(R.id.selectableTextView).text as? Spannable
        spans?.let { s ->
            selectableText.colorSpan?.let {
                // Swaps the token's old color span for one using its current background set's
                // color. If no color span was recorded, the text is returned unchanged; null is
                // returned only when the view's text is not Spannable.
                s.removeSpan(it)
                s.setSpan(
                    ForegroundColorSpan(getColorValue(selectableText.currentBackgroundSet)),
                    selectableText.startIndex,
                    selectableText.endIndex,
                    33
                )
            }
        }
        return spans
    }
}
