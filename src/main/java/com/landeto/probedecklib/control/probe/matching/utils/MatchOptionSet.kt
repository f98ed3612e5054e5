/*
 * Holds the rows of a matching exercise, where each Option is a row with a fixed label and a
 * mutable list of movable Choice entries. A row counts as correct when every choice's movableId
 * equals its correctId. Callers address rows by index. The swap and shuffle methods move
 * movableIds and Choice objects between rows, so correctness checks and getResponses report
 * whatever arrangement those calls leave. Subclasses fill options through their add methods, and
 * the per-row queries throw on an empty set.
 */
package com.landeto.probedecklib.control.probe.matching.utils

import android.graphics.Color
import com.landeto.probedecklib.control.probe.matching.ChoicePosition
import com.landeto.probedecklib.model.probe.Blankable
import com.landeto.probedecklib.utils.renderForTextView
import java.util.Collections
import java.util.Random

abstract class MatchOptionSet(numOptions: Int) {

    /**
     * Rows in the order they were added; subclasses append here, and every rowNum argument indexes
     * into this list.
     */
    @JvmField
    val options = ArrayList<Option>(numOptions)
    private val rand = Random()

    /**
     * True only if every row is correct; with no rows, all() yields true.
     */
    fun areMatchesCorrect(): Boolean = options.all { it.isMatchCorrect() }

    fun getAllChoicesText(rowNum: Int): List<Choice> = options[rowNum].choices

    fun getDebugColor(rowNum: Int): Int = options[rowNum].fixedColor()

    /**
     * Rows without a fixed label report a "no match" label instead of null.
     */
    fun getFixedAnswerText(rowNum: Int): MatchLabel = options[rowNum].fixedText()
            ?: MatchLabel("no match")

    fun getLongestFixedText(): String {
        var longest = ""

        for (option in options) {
            // Options whose fixed label or label text is null are skipped, so with none the result
            // stays empty.
            option.fixedText()?.label?.let { text ->
                longest = getLongestString(longest, text)
            }
        }

        return longest
    }

    fun getLongestMovableText(): String {
        var longest = ""

        for (option in options) {
            // Every choice of every row is compared, so the longest text can come from any row.
            for (choice in option.choices) {
                longest = getLongestString(longest, choice.choiceText)
            }
        }

        return longest
    }

    fun getMovableAnswerText(rowNum: Int, choiceNum: Int): String {
        return options[rowNum].choices[choiceNum].choiceText
    }

    fun getNumberChoices(position: Int) = options[position].choices.size

    /**
     * A null remediation becomes a blank MatchLabel so callers always get a value.
     */
    fun getRemediationText(rowNum: Int): MatchLabel =
            options[rowNum].remediationText()
                    ?: MatchLabel("")

    /**
     * One Response per row, in row order; each holds the row's own choices list object, so later
     * swaps show through it.
     */
    fun getResponses(): List<Response> {
        val responses = ArrayList<Response>(options.size)

        for (option in options) {
            responses.add(
                    Response(
                            option.fixedId,
                            option.choices
                    )
            )
        }
        return responses
    }

    fun isRowMatchCorrect(rowNum: Int) = options[rowNum].isMatchCorrect()

    /**
     * At step i a partner is drawn from i to the last index: with 4 rows and i = 1, nextInt(3) + 1
     * gives 1..3, and drawing i itself pairs a row with itself. Only the rows' private movableText
     * and movableColor are exchanged; choices stay put.
     */
    fun shuffle() {
        for (i in 0 until options.size - 1) {
            val optionA = options[i]
            val optionB = options[rand.nextInt(options.size - i) + i]
            optionA.swap(optionB)
        }
    }

    // Swaps a random choice of every row with a random choice of a random row.
    fun shuffleChoices() {
        for (option in options) {
            // optionB may be the same row, and then choiceA and choiceB may be the same object;
            // random() throws on an empty list.
            val optionB = options.random()
            val choiceA = option.choices.random()
            val choiceB = optionB.choices.random()

            // The movableIds are exchanged first, then the two Choice objects trade lists, each
            // appended at the end of its new list.
            choiceA.swapChoice(choiceB)
            option.choices.remove(choiceA)
            option.choices.add(choiceB)
            optionB.choices.remove(choiceB)
            optionB.choices.add(choiceA)
        }
    }

    fun size() = options.size

    /**
     * The Choice at each position first trades movableId, then the two objects trade places,
     * keeping their indices, unlike shuffleChoices, which appends; out-of-range positions throw
     * IndexOutOfBoundsException.
     */
    fun swapChoiceBetweenRows(choicePositionA: ChoicePosition, choicePositionB: ChoicePosition) {
        val optionA = options[choicePositionA.rowNumber]
        val optionB = options[choicePositionB.rowNumber]

        optionA.choices[choicePositionA.indexNumber].swapChoice(optionB.choices[choicePositionB.indexNumber])

        val temp = options[choicePositionA.rowNumber].choices[choicePositionA.indexNumber]
        options[choicePositionA.rowNumber].choices[choicePositionA.indexNumber] =
                options[choicePositionB.rowNumber].choices[choicePositionB.indexNumber]
        options[choicePositionB.rowNumber].choices[choicePositionB.indexNumber] = temp
    }

    /**
     * Delegates to Option.swap, so like shuffle it exchanges movableText and movableColor, not
     * choices.
     */
    fun swapRows(rowNumA: Int, rowNumB: Int) {
        val optionA = options[rowNumA]
        val optionB = options[rowNumB]
        optionA.swap(optionB)
    }

    // Compares the rendered length of b against a and keeps the longer one.
    private fun getLongestString(a: String, b: String): String {
        // A null render counts as length 0 and never replaces a, and ties keep a; a is measured
        // directly because it is already a rendered result or the starting value.
        val bText: CharSequence? = renderForTextView(b)

        return if (bText?.length ?: 0 > a.length) {
            bText.toString()
        } else {
            a
        }
    }

    /**
     * One movable item; it is correct when the movableId it currently holds equals correctId,
     * including when both are null.
     */
    class Choice(
            private val correctId: String?,
            movableId: String?,
            private val choice: Map.Entry<String, String>,
            val debugColor: Int,
            val blankable: Blankable
    ) {

        var movableId: String? = movableId
            private set

        val choiceId
            get() = choice.key
        /**
         * The text is read once from the entry's value at construction.
         */
        val choiceText = choice.value

        fun isChoiceCorrect(): Boolean = correctId == movableId

        /**
         * Only the two movableIds trade; correctId, text and color stay with each object.
         */
        fun swapChoice(swapChoice: Choice) {
            val temp = swapChoice.movableId
            swapChoice.movableId = movableId

            movableId = temp
        }
    }

    class Option(
            val fixedId: String?,
            val fixedText: MatchLabel?,
            var choices: MutableList<Choice>,
            private val remediationText: MatchLabel?,
            val debugColor: Int
    ) {

        /**
         * Starts as the same list object as choices.
         */
        private var movableText = choices
        private var movableColor = debugColor

        fun choiceText(position: Int): String {
            return choices[position].choiceText
        }

        fun fixedColor(): Int = debugColor

        fun fixedText(): MatchLabel? = fixedText

        /**
         * A row with no choices counts as correct.
         */
        fun isMatchCorrect(): Boolean = choices.all { it.isChoiceCorrect() }

        fun movableColor(): Int = movableColor

        fun rearrangeChoices(choiceIndexA: Int, choiceIndexB: Int) {

            // Reorders within this row only; bad indices throw IndexOutOfBoundsException.
            Collections.swap(choices, choiceIndexA, choiceIndexB)
        }

        fun remediationText(): MatchLabel? = remediationText

        /**
         * Trades the references held in movableText and movableColor; fixed fields and choices are
         * unchanged.
         */
        fun swap(swapOption: Option) {
            val tempText = swapOption.movableText
            swapOption.movableText = movableText
            movableText = tempText

            val tempColor = swapOption.movableColor
            swapOption.movableColor = movableColor
            movableColor = tempColor
        }
    }

    class Response(
            private val prompt: String?,
            private val choices: List<Choice>
    ) {

        fun prompt(): String? = prompt

        fun choice(): List<Choice> = choices
    }

    companion object {

        private fun generateRandom(minValue: Int, maxValue: Int): Int {
            // The range is inclusive: (255 - 100) + 1 = 156, so nextInt gives 0..155, and adding
            // 100 gives 100..255.
            return Random().nextInt((maxValue - minValue) + 1) + minValue
        }

        /**
         * One random light color per row, with each channel at least 100; every call to
         * generateRandom creates a new Random.
         */
        fun buildColors(numOptions: Int): IntArray {
            val debugColors = IntArray(numOptions) { 0 }

            for (i in 0 until numOptions) {
                debugColors[i] = Color.rgb(
                        generateRandom(100, 255),
                        generateRandom(100, 255),
                        generateRandom(100, 255)
                )
            }

            return debugColors
        }
    }
}
