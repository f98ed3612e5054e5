/*
 * Shows one multiple-choice probe as a swipeable card and sends the chosen answers to the deck.
 * The PopulateCardData constructor reads the probe and confidence settings, shuffles the answers
 * if asked, and wraps them in ProbeAnswersAdapter. initCard then builds one row per answer through
 * the adapter: single-answer rows go into a RadioGroup, multi-answer rows go straight into the
 * answer layout. The adapter's click listeners and selectAnswer all write to mAnswerRows, which is
 * the shared selection. A confidence click submits that selection as an array, and only while the
 * card is still enabled.
 */
package com.landeto.probedecklib.control.probe.multiplechoice

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.CollectionInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.CollectionItemInfoCompat

import com.google.android.material.radiobutton.MaterialRadioButton
import com.landeto.common.server.MathJaxWebServer
import com.landeto.common.server.MusicRenderWebServer
import com.landeto.probedecklib.R
import com.landeto.probedecklib.control.probe.ProbeCard
import com.landeto.probedecklib.control.probe.ProbeCardDeck
import com.landeto.probedecklib.control.probe.util.PopulateCardData
import com.landeto.probedecklib.control.probeText.MathMLContent
import com.landeto.probedecklib.control.probeText.MusicHtmlContent
import com.landeto.probedecklib.control.probeText.PlainProbeTextContent
import com.landeto.probedecklib.control.probeText.ProbeText
import com.landeto.probedecklib.control.probeText.ProbeTextContent
import com.landeto.probedecklib.core.Confidence
import com.landeto.probedecklib.model.answer.Answer
import com.landeto.probedecklib.model.answer.ScoredAnswer
import com.landeto.probedecklib.model.probe.MultipleChoiceProbe
import com.landeto.probedecklib.model.probe.ProbeType
import com.landeto.probedecklib.utils.DebugSignatureCheck
import com.landeto.probedecklib.utils.FragmentLauncher
import com.landeto.probedecklib.utils.findViewsById
import com.landeto.probedecklib.utils.prepareTextForAccessibility

import kotlin.jvm.JvmStatic

/**
 * The answer type is Array<ScoredAnswer>, so the deck receives the selected ScoredAnswer objects
 * themselves, not indices or ids.
 */
class ProbeCardMultipleChoice : ProbeCard<Array<ScoredAnswer>> {
    private var answerListLayout: LinearLayout? = null
    private var answerListScroll: ScrollView? = null
    /**
     * Assigned in initList. answerListHeader and the adapter's getView both use it, so neither may
     * run before initList.
     */
    lateinit var inflater: LayoutInflater
    /**
     * Non-null only after initList in single-answer mode; in multi-answer mode it stays null and
     * every ?. call on it does nothing.
     */
    private var singleAnswerRadioGroup: RadioGroup? = null
    /**
     * Set to true by single-answer clicks only; multi-answer toggles leave it unchanged.
     */
    var useHasSelectedAnAnswer: Boolean = false
    /**
     * The current selection shared by the adapter listeners, selectAnswer, the background colours
     * and isConfidenceClickAllowed. The single-answer path clears it before adding, so it then
     * holds exactly one answer. Within this class, the multi-answer paths never add an answer
     * twice.
     */
    var mAnswerRows = mutableListOf<ScoredAnswer>()
    var probe: MultipleChoiceProbe? = null
    /**
     * Set only by the PopulateCardData constructor. A card built through the AttributeSet
     * constructors throws when setupQuestionView reads it.
     */
    private lateinit var confidences: List<Confidence>
    private var confidenceLabelText: String? = null
    /**
     * Built only by the PopulateCardData constructor; otherwise null, and initList then treats the
     * list as zero answers.
     */
    private var mAdapter: ProbeAnswersAdapter? = null

    constructor(context: Context?, cardData: PopulateCardData) : super(context) {
        // A null probe stays null here, but a probe of another class throws ClassCastException.
        probe = cardData.probe as MultipleChoiceProbe?
        confidences = cardData.confidences
        cardData.confidences = confidences
        confidenceLabelText = cardData.confidenceLabelText
        probeRenderingConfig = cardData.probeRenderingConfig

        // Shuffle answers if the probe asks for it
        val answers = if (probe?.shouldShuffleAnswers() == true) {
            // Shuffles the returned array in place before the adapter gets it, so row order,
            // list-item numbers and announced positions all follow the shuffled order. A null
            // probe gives an empty array and so no rows.
            probe?.getAnswers()?.also { shuffledAnswerList ->
                shuffledAnswerList.shuffle()
            } ?: emptyArray()
        } else {
            probe?.getAnswers() ?: emptyArray()
        }
        // Uses the view's own context rather than the nullable parameter. It passes the cheat flag
        // once, so a later config change does not reach the adapter.
        mAdapter = ProbeAnswersAdapter(this.context, R.layout.control_probe_answer_list_item, answers, probeRenderingConfig.shouldEnableCheats())
    }

    /**
     * This constructor and the next one set no probe, adapter or confidences, so they depend on
     * initCard for the probe and show no answer rows.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Builds the spoken text for a state change. The four-way branch picks the state word from the
     * selection mode and the checked flag. Example: single mode, selected, index 0 of 4 answers
     * gives the selected word, the list-item string filled with 1 and 4, the answer description,
     * the radio-button word and the double-tap hint.
     */
    private fun buildFullAnswerAnnouncement(isSingleAnswerSelection: Boolean, isSelected: Boolean, index: Int, totalAnswers: Int, answerContentDescription: CharSequence): CharSequence {
        val selectedState = if (isSingleAnswerSelection && isSelected) {
            context.getString(R.string.accessibility_selected)
        } else if (isSingleAnswerSelection && !isSelected) {
            context.getString(R.string.accessibility_not_selected)
        } else if (!isSingleAnswerSelection && isSelected) {
            context.getString(R.string.accessibility_checked)
        } else {
            context.getString(R.string.accessibility_unchecked)
        }
        // index is zero-based, so it is shifted to the one-based position that the user hears.
        val listItem = context.getString(R.string.accessibility_list_item, index + 1, totalAnswers)
        val buttonType = if (isSingleAnswerSelection) {
            context.getString(R.string.accessibility_radio_button)
        } else {
            context.getString(R.string.accessibility_checkbox_button)
        }
        val doubleTap = context.getString(R.string.accessibility_double_tap_to_toggle)


        return "$selectedState. $listItem $answerContentDescription. $buttonType. $doubleTap"
    }

    /**
     * toTypedArray copies the list, so the deck gets a fixed snapshot. The array is in selection
     * order, and in single-answer mode it holds one element.
     */
    private fun answerQuestion() {
        val submittedAnswers = mAnswerRows.toTypedArray()
        // deck comes from initCard, so this only works after the card has been initialised.
        deck.submitResponse(submittedAnswers)
    }

    /**
     * Inflates a fresh header on every read, without attaching it. initList reads it once and adds
     * it itself.
     */
    private val answerListHeader: ViewGroup
        get() {
            val answerListHeader = inflater.inflate(R.layout.control_answer_list_header, this, false) as ViewGroup
            // Only the multi-answer type changes the prompt; every other type keeps the layout's
            // default text.
            if (probe?.type == ProbeType.multipleChoiceMultiAnswer) {
                val textListQuestion = answerListHeader.findViewById<TextView>(R.id.text_select_answer)
                textListQuestion.setText(R.string.select_all_that_apply)
            }
            return answerListHeader
        }

    /**
     * Looks up the row's stub, check box and radio button once, so getView can reuse them through
     * the view tag.
     */
    private fun getNewAnswerViewHolder(convertView: View): AnswerViewHolder {
        val answerViewHolder = AnswerViewHolder()
        answerViewHolder.stub = convertView.findViewById(R.id.answer_view_stub)
        answerViewHolder.checkBox = convertView.findViewById(R.id.answer_item_selection_check_box)
        answerViewHolder.radioButton = convertView.findViewById(R.id.answer_item_selection_radio_button)
        return answerViewHolder
    }

    /**
     * Initializes the list
     */
    private fun initList() {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Both lookups can return null if the card layout lacks these ids. Then no header or rows
        // are added, and the scroll checks below are affected.
        answerListLayout = card.findViewById(R.id.answer_list_layout)
        answerListScroll = card.findViewById(R.id.answer_list_scroll)
        if (answerListLayout != null) {
            answerListLayout!!.addView(answerListHeader)
        }
        // A missing adapter counts as zero answers, and that count is still passed to the
        // accessibility setup.
        val listItemsCount = mAdapter?.count ?: 0
        // Only the multiChoiceSingleAnswer type gets a RadioGroup; every other type, including a
        // null probe, builds plain rows.
        val isSingleAnswerSelection = probe?.type == ProbeType.multipleChoiceSingleAnswer
        singleAnswerRadioGroup = if (isSingleAnswerSelection) RadioGroup(context).apply {
            orientation = RadioGroup.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        } else {
            null
        }
        for (i in 0 until listItemsCount) {
            answerListLayout?.let {
                // convertView is always null here, so each answer gets a newly inflated row and
                // its own view holder.
                val row = mAdapter?.getView(i, null, it)
                if (isSingleAnswerSelection) {
                    val answerRadioButton = row?.findViewById<MaterialRadioButton>(R.id.answer_item_selection_radio_button)
                    answerRadioButton?.apply {
                        visibility = View.VISIBLE
                        // Every row comes from the same layout and shares one radio-button id. A
                        // generated id gives each button a distinct id that
                        // singleAnswerRadioGroup.check can target.
                        id = View.generateViewId()
                    }
                    // Replaces the row listener set by handleSingleSelection. Both forward a tap
                    // on the row to the radio button, so the row and the button share one
                    // selection path.
                    row?.setOnClickListener {
                        answerRadioButton?.callOnClick()
                    }
                    singleAnswerRadioGroup?.addView(row)
                } else {
                    it.addView(row)
                }
            }
        }
        // The group is added only after all rows are inside it, so it appears once, below the
        // header.
        if (isSingleAnswerSelection) {
            // Add the RadioGroup to the answerListLayout
            answerListLayout?.addView(singleAnswerRadioGroup)
        }

        setupAnswerCollectionAccessibility(listItemsCount)
    }

    private fun prepareAnswerView(viewHolder: AnswerViewHolder, answer: Answer) {
    }

    private fun selectAnswer(answer: ScoredAnswer, answerViewHolder: AnswerViewHolder) {
        // The !! throws if no probe is set. In this file it is only reached from a click, after
        // initCard has assigned the probe.
        val isSingleAnswerSelection = probe!!.type === ProbeType.multipleChoiceSingleAnswer

        if (isSingleAnswerSelection) {
            // Iterate over all radio buttons to clear the current selection
            val radioButtons = findViewsById(R.id.answer_item_selection_radio_button, answerListLayout)
            radioButtons.forEach { view ->
                (view as CompoundButton).isChecked = false
            }
        }

        // Select the clicked answer
        if (isSingleAnswerSelection) {
            // In single mode the tapped button is checked last, after the sweep above, and the
            // list is replaced rather than added to.
            answerViewHolder.radioButton.isChecked = true
            // For single answer, clear previous selections and add the new one
            mAnswerRows.clear()
            mAnswerRows.add(answer)
        } else {
            // For multi-answer, toggle the checkbox
            answerViewHolder.checkBox.isChecked = !answerViewHolder.checkBox.isChecked
            // Add the answer if it is not selected yet, otherwise remove it.
            if (!mAnswerRows.contains(answer)) {
                mAnswerRows.add(answer)
            } else {
                mAnswerRows.remove(answer)
            }
        }
    }

    /**
     * numberOfAnswers becomes the row count of a one-column collection. This lets screen readers
     * announce positions such as 2 of 5, matching the per-row CollectionItemInfo.
     */
    private fun setupAnswerCollectionAccessibility(numberOfAnswers: Int) {
        if (probe?.type == ProbeType.multipleChoiceSingleAnswer) {
            singleAnswerRadioGroup?.let { radioGroup ->
                // For single answer mode, we use RadioGroup to handle accessibility
                ViewCompat.setAccessibilityDelegate(radioGroup, object : AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        // Reports the group as a RadioGroup so services treat its rows as mutually
                        // exclusive; the multi-answer layout below keeps its own class name.
                        info.className = "android.widget.RadioGroup"
                        info.setCollectionInfo(
                            CollectionInfoCompat.obtain(
                                numberOfAnswers,
                                1, // single column
                                false,
                                CollectionInfoCompat.SELECTION_MODE_SINGLE,
                            )
                        )
                    }
                })
            }
        } else {
            // For multi-answer, we use the answer list layout
            answerListLayout?.let { layout ->
                ViewCompat.setAccessibilityDelegate(layout, object : AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        info.setCollectionInfo(
                            CollectionInfoCompat.obtain(
                                numberOfAnswers,
                                1, // single column
                                false,
                                CollectionInfoCompat.SELECTION_MODE_MULTIPLE,
                            )
                        )
                    }
                })
            }
        }
    }

    /**
     * Needs the probe set and confidences initialised. It fills the question text, shows media and
     * the confidence controls, and hides the title.
     */
    private fun setupQuestionView(cardView: ViewGroup) {
        val probeTitle = cardView.findViewById<TextView>(R.id.probe_title)

        // The probe id shows only when both hold: the app is debuggable and the rendering config
        // asks for it.
        if ((DebugSignatureCheck.isDebuggable(context)) && probeRenderingConfig.shouldShowProbeId()) {
            val probeIdTextView = cardView.findViewById<View>(R.id.probe_id) as TextView
            probeIdTextView.setVisibility(View.VISIBLE)
            probeIdTextView.text = context.getString(R.string.probe_id_debug_text, probe?.id)
        }

        val probeTextStub = cardView.findViewById<ViewStub>(R.id.probe_text_stub)
        val probeText = ProbeText.fillStub(probeTextStub, context)
        // Throws if probe is null, so initCard must assign the probe before this runs.
        probeText.fillText(probe!!.question, probe!!.blankMarker)
        probeText.setTextSize(R.dimen.text_scale_title_large)
        probeText.setTextColor(R.color.text_black)
        probeText.setGravity(Gravity.CENTER)
        handleMedia(card, probe)
        cardView.findViewById<ViewGroup?>(R.id.probe_confidence_layout)?.setVisibility(View.VISIBLE)
        probeTitle.visibility = View.GONE
        initConfidenceButtons(confidences.toTypedArray(), confidenceLabelText)
    }

    override fun getLayoutId(): Int = R.layout.control_card_question_layout

    /**
     * Order matters. super.initCard runs first; initList then sets the inflater and builds rows;
     * setupQuestionView then fills the question and confidence buttons.
     */
    override fun initCard(cardDeck: ProbeCardDeck<Array<ScoredAnswer>>?, canSwipePrev: Boolean, canSwipeNext: Boolean, fragmentLauncher: FragmentLauncher?) {
        super.initCard(cardDeck, canSwipePrev, canSwipeNext, fragmentLauncher)

        // Replaces any probe from the constructor. A null deck or a non-multiple-choice probe
        // throws here.
        probe = cardDeck?.probe as MultipleChoiceProbe
        initList()
        setupQuestionView(card)
    }

    /**
     * Example: if the config requires an answer and mAnswerRows is empty, this returns false. If
     * the config does not require an answer, it always returns true, even with nothing selected.
     */
    override fun isConfidenceClickAllowed(): Boolean {
        val isAnswered = mAnswerRows.isNotEmpty()

        return if (probeRenderingConfig.requireAnswerInMultipleChoice()) {
            isAnswered
        } else {
            true
        }
    }

    /**
     * True if the answer list can move in either direction; a missing scroll view counts as not
     * scrollable.
     */
    override fun isScrollable(): Boolean = (answerListScroll?.canScrollVertically(1) == true || answerListScroll?.canScrollVertically(-1) == true)

    /**
     * atTop checks whether upward scrolling (-1) is still possible; otherwise downward (1). The !!
     * throws if the layout has no answer_list_scroll.
     */
    override fun isScrolledToLimit(atTop: Boolean): Boolean = if (atTop) {
        !answerListScroll!!.canScrollVertically(-1)
    } else {
        !answerListScroll!!.canScrollVertically(1)
    }

    /**
     * Disabling before submitting means a second confidence click on a disabled card does nothing,
     * so the answers go to the deck once.
     */
    override fun postConfidenceClicked() {
        if (isEnabled) {
            isEnabled = false
            answerQuestion()
        }
    }

    /**
     * An inner class, so its listeners read and write the card's mAnswerRows, probe and inflater
     * directly. answers keeps the shuffled order passed in by the constructor.
     */
    inner class ProbeAnswersAdapter(context: Context, private val itemLayoutId: Int, private val answers: Array<out ScoredAnswer>, private val shouldEnableCheats: Boolean) : ArrayAdapter<ScoredAnswer>(
        context, itemLayoutId, answers
    ) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A reused view keeps the holder stored in its tag. A new view gets a fresh holder,
            // and the tag is set before any binding.
            val view = convertView ?: inflater.inflate(itemLayoutId, parent, false)
            val viewHolder = if (convertView == null) {
                getNewAnswerViewHolder(view).also { view.tag = it }
            } else {
                view.tag as AnswerViewHolder
            }

            val answer = getItem(position)
            // A null item leaves the row unbound but still returns it. The bind steps run in a
            // fixed order: text, listeners, colour, accessibility.
            answer?.let {
                prepareAnswerView(viewHolder, it)
                setupAnswerText(viewHolder, it)
                handleAnswerSelection(view, viewHolder, it, position)
                updateViewAppearance(view, viewHolder, it)
                updateAccessibilityInfo(view, viewHolder, it, position)
            }

            return view
        }

        private fun setupAnswerText(viewHolder: AnswerViewHolder, answer: ScoredAnswer) {
            // The answer stub is inflated once per holder; later binds reuse the same ProbeText.
            if (viewHolder.probeText == null) {
                viewHolder.probeText = ProbeText.fillStub(viewHolder.stub, context)
            }

            // We only need to set the text if we haven't yet been set or if the id has changed
            if (TextUtils.isEmpty(viewHolder.text) || !viewHolder.text.equals(answer.id)) {
                viewHolder.text = answer.id
                viewHolder.probeText.fillText(answer.text, probe?.blankMarker)
            }
        }

        private fun handleAnswerSelection(view: View, viewHolder: AnswerViewHolder, answer: ScoredAnswer, index: Int) {
            // Only the two multiple-choice types attach listeners; any other type leaves the row
            // without selection handling.
            when (probe?.type) {
                ProbeType.multipleChoiceSingleAnswer -> handleSingleSelection(view, viewHolder, answer, index)
                ProbeType.multipleChoiceMultiAnswer -> handleMultiSelection(view, viewHolder, answer, index)
                else -> {}
            }
        }

        private fun handleMultiSelection(view: View, viewHolder: AnswerViewHolder, answer: ScoredAnswer, index: Int) {
            viewHolder.checkBox.visibility = View.VISIBLE
            viewHolder.radioButton.visibility = View.GONE
            // The box is set from mAnswerRows before the listener is attached, so restoring the
            // state neither changes the list nor triggers an announcement.
            viewHolder.checkBox.isChecked = mAnswerRows.contains(answer)
            viewHolder.checkBox.setOnCheckedChangeListener { _, checked ->
                if (checked) {
                    // The contains guard keeps a repeated checked event from adding the same
                    // answer twice.
                    if (!mAnswerRows.contains(answer)) {
                        mAnswerRows.add(answer)
                    }
                } else {
                    mAnswerRows.remove(answer)
                }

                // Announces the new state with the row's position; for example, unchecking the
                // third of four answers speaks the unchecked word with position 3 of 4.
                view.announceForAccessibility(
                    buildFullAnswerAnnouncement(
                        false,
                        checked,
                        index,
                        answers.size,
                        answer.text.prepareTextForAccessibility(context, probe?.blankMarker)
                    )
                )
            }

            // A row tap flips the box, which fires the listener above, so the row and the box
            // update the selection the same way.
            view.setOnClickListener {
                viewHolder.checkBox.isChecked = !viewHolder.checkBox.isChecked
            }
        }

        private fun handleSingleSelection(view: View, viewHolder: AnswerViewHolder, answer: ScoredAnswer, index: Int) {
            viewHolder.checkBox.visibility = View.GONE
            viewHolder.radioButton.apply {
                visibility = View.VISIBLE
                // A newly bound row shows as checked only if its answer is already the selected
                // one.
                isChecked = mAnswerRows.contains(answer)
            }
            viewHolder.radioButton.setOnClickListener {
                useHasSelectedAnAnswer = true

                // Checks the button by the generated id it got in initList, before selectAnswer
                // updates mAnswerRows.
                singleAnswerRadioGroup?.check(viewHolder.radioButton.id)
                selectAnswer(answer, viewHolder)
                view.announceForAccessibility(
                    buildFullAnswerAnnouncement(
                        true, true, index, answers.size,
                        answer.text.prepareTextForAccessibility(context, probe?.blankMarker)
                    )
                )
            }

            // performClick runs the radio button's listener above, so a row tap selects the answer
            // and announces it.
            view.setOnClickListener {
                viewHolder.radioButton.performClick()
            }
        }

        /**
         * The colours have a set precedence: selected blue first, then cheat green, then white.
         * Example: an unselected answer with score 1.0 and cheats on is green; one with score 0.5
         * is white. Colours are applied only when getView binds the row.
         */
        private fun updateViewAppearance(view: View, viewHolder: AnswerViewHolder, answer: ScoredAnswer) {
            // Selected answers are highlighted in blue.
            if (mAnswerRows.contains(answer)) {
                view.setBackgroundColor(context.getColor(R.color.selected_blue))
                return
            }

            // With cheats enabled, answers with a score of 1.0 are highlighted in green.
            if (answer.score == 1f && shouldEnableCheats) {
                view.setBackgroundColor(context.getColor(R.color.cheater_green))
                return
            }

            view.setBackgroundColor(context.getColor(R.color.background_white))
        }

        /**
         * Sets a static content description for the row. The delegate reads the holder's button
         * state every time a node is built, so screen readers hear the current checked state.
         */
        private fun updateAccessibilityInfo(view: View, viewHolder: AnswerViewHolder, answer: ScoredAnswer, index: Int) {
            probe?.let {
                if (it.type != null) {
                    val listItem = context.getString(R.string.accessibility_list_item, index + 1, answers.size)
                    val answerText = answer.text.prepareTextForAccessibility(context, probe?.blankMarker)
                    view.contentDescription = context.getString(
                        R.string.accessibility_multiple_choice_answer_content_description,
                        listItem,
                        answerText,
                    )

                    ViewCompat.setAccessibilityDelegate(
                        view,
                        object : AccessibilityDelegateCompat() {
                            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                                super.onInitializeAccessibilityNodeInfo(host, info)

                                val isSingle = probe?.type === ProbeType.multipleChoiceSingleAnswer

                                val isChecked = if (isSingle) {
                                    viewHolder.radioButton.isChecked
                                } else {
                                    viewHolder.checkBox.isChecked
                                }

                                // Reports the row as a RadioButton or CheckBox, so it is announced
                                // as that control and not as a generic view.
                                info.className = if (isSingle) RadioButton::class.java.name else CheckBox::class.java.name
                                info.isCheckable = true
                                info.isChecked = isChecked
                                info.stateDescription = when {
                                    isSingle && isChecked -> {
                                        context.getString(R.string.accessibility_selected)
                                    }
                                    isSingle && !isChecked -> {
                                        context.getString(R.string.accessibility_not_selected)
                                    }
                                    !isSingle && isChecked -> {
                                        context.getString(R.string.accessibility_checked)
                                    }
                                    else -> {
                                        context.getString(R.string.accessibility_unchecked)
                                    }
                                }
                                if (!isSingle) {
                                    info.roleDescription = context.getString(R.string.accessibility_checkbox_button)
                                }
                                // Row position matches the zero-based index used for the
                                // one-column collection info. The selected flag mirrors the
                                // checked state.
                                info.setCollectionItemInfo(
                                    CollectionItemInfoCompat.obtain(
                                        index, // row index
                                        1, // row span
                                        0, // column index
                                        1, // column span
                                        false, // not heading
                                        isChecked, // selected
                                    )
                                )

                                // Relabels the click action with the toggle text; the click itself
                                // still reaches the row's click listener.
                                info.addAction(
                                    AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                        AccessibilityNodeInfoCompat.ACTION_CLICK,
                                        context.getString(R.string.accessibility_action_toggle)
                                    )
                                )
                            }
                        },
                    )
                }
            }
        }
    }

    companion object {
        private const val TAG = "ProbeCardMCQuestion"

        @JvmStatic
        fun newInstance(context: Context, cardData: PopulateCardData): ProbeCardMultipleChoice {
            val probe = cardData.probe as MultipleChoiceProbe
            val answers = probe.getAnswers()
            var containsMathTag: ProbeTextContent = MathMLContent(MathJaxWebServer.getInstance(context.assets).url)
            var containsMusicTag: ProbeTextContent = MusicHtmlContent(MusicRenderWebServer.getInstance(context.getAssets()).url)
            var containsBlankTag: ProbeTextContent = PlainProbeTextContent()
            for (answer in answers) {
                if (containsMathTag.containsElement(answer.text) ||
                    containsMusicTag.containsElement(answer.text) ||
                    containsBlankTag.containsElement(answer.text)
                ) {
                    break
                }
            }
            // The card is built through the PopulateCardData constructor, so shuffling and the
            // adapter come from there.
            return ProbeCardMultipleChoice(context, cardData)
        }
    }
}
