/*
 * Holds the state that the multiple choice probes share: the answer array, the shuffle flag and
 * the learner's last selection. Subclasses set the selection in isCorrect, and
 * createJsonUserResponseValues reads it back as JSON string literals.
 */
package com.landeto.smartfactory.probe.multiplechoice

import com.landeto.probedecklib.model.answer.ScoredAnswer
import com.landeto.probedecklib.model.probe.MultipleChoiceProbe
import com.landeto.probedecklib.model.probe.ProbeType
import com.landeto.probedecklib.model.probe.attachment.Attachment
import com.landeto.smartfactory.answer.SmartFactoryScoredAnswer
import com.landeto.smartfactory.probe.SmartFactoryProbe
import org.json.JSONObject

abstract class SmartFactoryMultipleChoiceProbe(
    id: String,
    question: String,
    type: ProbeType,
    learningObjectiveId: String,
    attachments: Array<Attachment>,
    private val answers: Array<SmartFactoryScoredAnswer>,
    open val shouldShuffleAnswers: Boolean,
) : SmartFactoryProbe<Array<ScoredAnswer>>(
    id,
    question,
    type,
    learningObjectiveId,
    attachments
),
    MultipleChoiceProbe {

    /**
     * Stays null until a subclass's isCorrect runs, and each later call replaces the previous
     * selection.
     */
    var selectedAnswers: Array<ScoredAnswer>? = null

    override fun getAnswers(): Array<SmartFactoryScoredAnswer> {
        return answers
    }

    override fun createJsonUserResponseValues(): List<String> {
        // Each id is wrapped in double quotes, so the id a1 becomes "a1" with its quotes kept.
        // Before any scoring the list is empty.
        return selectedAnswers?.map { "\"${it.id}\"" } ?: listOf()
    }

    override fun shouldShuffleAnswers(): Boolean {
        return shouldShuffleAnswers
    }

    abstract override fun toJSONObject(): JSONObject
}
