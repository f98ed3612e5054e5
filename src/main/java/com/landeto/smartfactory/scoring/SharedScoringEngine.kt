package com.landeto.smartfactory.scoring

import android.content.Context
import com.landeto.probedecklib.model.answer.MatchingAnswer
import com.landeto.probedecklib.model.answer.ScoredAnswer
import com.landeto.smartfactory.probe.SmartFactoryProbe
import com.landeto.smartfactory.probe.fillin.FillInRules
import com.landeto.smartfactory.probe.fillin.SmartFactoryFillInProbe
import com.landeto.smartfactory.probe.matching.SmartFactoryMatchingProbe
import com.landeto.smartfactory.probe.multiplechoice.SmartFactoryMultipleChoiceMultiAnswerProbe
import com.landeto.smartfactory.probe.multiplechoice.SmartFactoryMultipleChoiceSingleAnswerProbe
import com.landeto.smartfactory.probe.multiplechoice.SmartFactoryTrueFalseProbe
import com.landeto.smartfactory.probe.selecttext.SmartFactorySelectTextAndReplaceProbe
import com.landeto.smartfactory.probe.selecttext.SmartFactorySelectTextProbe

/**
 * Scores a learner's response to a Smart Factory probe. An answer counts as correct when it
 * scores exactly 1; the rules for each probe type are below.
 */
class SharedScoringEngine {

    /**
     * Whether the response is correct for the probe. Throws IllegalArgumentException when the
     * response is not the kind that the probe type takes.
     */
    fun isCorrect(probe: SmartFactoryProbe<*>, userResponse: ScorableResponse): Boolean {
        return when {
            // True/false is a single-answer probe too, so it is tested first.
            probe is SmartFactoryTrueFalseProbe && userResponse is TrueFalseScorableResponse ->
                scoreTrueFalse(probe.getAnswers(), userResponse)
            probe is SmartFactoryMultipleChoiceSingleAnswerProbe && userResponse is MultipleChoiceSingleSelectScorableResponse ->
                scoreSingleSelect(probe.getAnswers(), userResponse)
            probe is SmartFactoryMultipleChoiceMultiAnswerProbe && userResponse is MultipleChoiceMultiSelectScorableResponse ->
                scoreMultiSelect(probe.getAnswers(), userResponse)
            probe is SmartFactoryFillInProbe && userResponse is FillInScorableResponse ->
                scoreFillIn(probe.getAnswers(), probe.fillInRules, userResponse)
            probe is SmartFactorySelectTextProbe && userResponse is SelectTextScorableResponse ->
                scoreSelectText(probe.answers, userResponse)
            probe is SmartFactorySelectTextAndReplaceProbe && userResponse is SelectAndReplaceScorableResponse ->
                scoreSelectAndReplace(probe.answers, probe.editSelectedText, userResponse)
            // Ranking probes are matching probes whose rows are positions.
            probe is SmartFactoryMatchingProbe && userResponse is MatchingScorableResponse ->
                scoreMatching(probe.answers, userResponse)
            else -> throw IllegalArgumentException(
                "A ${userResponse.javaClass.simpleName} cannot score a ${probe.javaClass.simpleName} (type ${probe.type})"
            )
        }
    }

    /** Correct when the picked value equals the truth value of the answer that scores 1. */
    private fun scoreTrueFalse(answers: Array<out ScoredAnswer>, response: TrueFalseScorableResponse): Boolean {
        val correct = answers.firstOrNull { it.isCorrectAnswer() } ?: return false
        return correct.text.toBoolean() == response.value
    }

    /** Correct when the picked answer scores 1. */
    private fun scoreSingleSelect(answers: Array<out ScoredAnswer>, response: MultipleChoiceSingleSelectScorableResponse): Boolean =
        answers.any { it.id == response.selectedId && it.isCorrectAnswer() }

    /** Correct when exactly the answers that score 1 are picked, none missing and none extra. */
    private fun scoreMultiSelect(answers: Array<out ScoredAnswer>, response: MultipleChoiceMultiSelectScorableResponse): Boolean {
        val correctIds = answers.filter { it.isCorrectAnswer() }.map { it.id }.toSet()
        return correctIds.isNotEmpty() && response.selectedIds.toSet() == correctIds
    }

    /**
     * Correct when every blank gets a value that matches one of its accepted values under the
     * probe's rules. With allowAnyOrder the values may fill the blanks in any order, each value
     * used for one blank only.
     */
    private fun scoreFillIn(
        answers: LinkedHashMap<String, Array<ScoredAnswer>>,
        rules: FillInRules,
        response: FillInScorableResponse,
    ): Boolean {
        if (answers.isEmpty()) return false
        val matcher = TextMatcher(rules)
        val accepted = answers.mapValues { (_, values) -> values.filter { it.isCorrectAnswer() }.map { it.text } }
        fun fits(given: Array<String>, blankId: String): Boolean =
            given.any { value -> accepted[blankId].orEmpty().any { matcher.matches(value, it) } }

        if (!rules.allowAnyOrder) {
            return accepted.keys.all { blankId ->
                val item = response.items.firstOrNull { it.blankId == blankId }
                item != null && fits(item.values, blankId)
            }
        }
        // Any order: find a one-to-one assignment of the given items to the blanks.
        val blanks = accepted.keys.toList()
        val items = response.items.toList()
        if (items.size < blanks.size) return false
        val used = BooleanArray(items.size)
        fun assign(blankIndex: Int): Boolean {
            if (blankIndex == blanks.size) return true
            for (i in items.indices) {
                if (!used[i] && fits(items[i].values, blanks[blankIndex])) {
                    used[i] = true
                    if (assign(blankIndex + 1)) return true
                    used[i] = false
                }
            }
            return false
        }
        return assign(0)
    }

    /** Correct when exactly the tokens with an answer scoring 1 are selected. */
    private fun scoreSelectText(answers: Map<String, Array<ScoredAnswer>?>, response: SelectTextScorableResponse): Boolean {
        val correctIds = correctTokenIds(answers)
        return correctIds.isNotEmpty() && response.selectedIds.toSet() == correctIds
    }

    /**
     * Correct when exactly the tokens with an answer scoring 1 are selected and, where the
     * selection may be edited, each selected token's text is one of its accepted replacements
     * (compared trimmed, with runs of spaces as one, case kept).
     */
    private fun scoreSelectAndReplace(
        answers: Map<String, Array<ScoredAnswer>?>,
        editable: Boolean,
        response: SelectAndReplaceScorableResponse,
    ): Boolean {
        val correctIds = correctTokenIds(answers)
        if (correctIds.isEmpty() || response.items.map { it.blankId }.toSet() != correctIds) return false
        if (!editable) return true
        val matcher = TextMatcher(FillInRules(caseSensitive = true))
        return response.items.all { item ->
            val accepted = answers[item.blankId].orEmpty().filter { it.isCorrectAnswer() }
            item.values.any { value -> accepted.any { matcher.matches(value, it.text) } }
        }
    }

    /**
     * Correct when every row holds exactly the choices its answer lists. Rows are compared by id,
     * so distractor rows (id "") must hold exactly the distractor choices.
     */
    private fun scoreMatching(answers: Array<out MatchingAnswer>, response: MatchingScorableResponse): Boolean {
        if (answers.isEmpty()) return false
        val expected = answers.groupBy { it.id }.mapValues { (_, rows) -> rows.flatMap { it.choices.keys }.toSet() }
        val given = response.rows.mapValues { it.value.toSet() }.filterValues { it.isNotEmpty() }
        return expected.filterValues { it.isNotEmpty() } == given
    }

    private fun correctTokenIds(answers: Map<String, Array<ScoredAnswer>?>): Set<String> =
        answers.filterValues { values -> values.orEmpty().any { it.isCorrectAnswer() } }.keys

    private fun ScoredAnswer.isCorrectAnswer() = score == 1f

    companion object {
        @Volatile
        private var instance: SharedScoringEngine? = null

        /** The engine the probes share: the one [init] made, or one made now. */
        @JvmStatic
        val shared: SharedScoringEngine
            @JvmName("sharedEngine")
            get() = instance ?: synchronized(this) {
                instance ?: SharedScoringEngine().also { instance = it }
            }

        /**
         * Makes the shared engine, as the Flutter plugin and the assignment launch do before any
         * probe is scored; an engine already made is kept. The rules need nothing of the context.
         */
        @JvmStatic
        fun init(context: Context?) {
            shared
        }

        /** The engine [init] made. Throws IllegalStateException before init. */
        @JvmStatic
        fun getShared(): SharedScoringEngine =
            instance ?: throw IllegalStateException("SharedScoringEngine.init has not been called")
    }
}
