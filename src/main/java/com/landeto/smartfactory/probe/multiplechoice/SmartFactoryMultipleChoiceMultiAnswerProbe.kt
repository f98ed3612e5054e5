/*
 * Represents a multiple choice question with several correct options. isCorrect records the
 * learner's picks in selectedAnswers and then passes their ids to the shared scoring engine.
 * toJSONObject writes the prompt, every choice and the ids of full-score answers under the type
 * MULTIPLE_CHOICE_MULTI_SELECT. The base class later turns selectedAnswers into quoted ids, so
 * that output is empty until isCorrect has run.
 */
package com.landeto.smartfactory.probe.multiplechoice

import android.os.Parcelable
import com.landeto.probedecklib.model.answer.ScoredAnswer
import com.landeto.probedecklib.model.probe.ProbeType
import com.landeto.probedecklib.model.probe.attachment.Attachment
import com.landeto.smartfactory.answer.SmartFactoryScoredAnswer
import com.landeto.smartfactory.scoring.MultipleChoiceMultiSelectScorableResponse
import com.landeto.smartfactory.scoring.SharedScoringEngine
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * Smart Factory implementation of a multiple choice probe that accepts more than one answer.
 */
@Parcelize
class SmartFactoryMultipleChoiceMultiAnswerProbe(
    override val id: String,
    override val question: String,
    override val learningObjectiveId: String,
    override val attachments: Array<Attachment>,
    private val answers: Array<SmartFactoryScoredAnswer>,
    override val shouldShuffleAnswers: Boolean
) : SmartFactoryMultipleChoiceProbe(
    id,
    question,
    ProbeType.multipleChoiceMultiAnswer,
    learningObjectiveId,
    attachments,
    answers,
    shouldShuffleAnswers
), Parcelable {

    override fun getAnswers(): Array<SmartFactoryScoredAnswer> {
        return answers
    }

    override fun isCorrect(responses: Array<ScoredAnswer>): Boolean {
        // Store a copy so later changes to the caller's array do not alter the selection
        selectedAnswers = responses.map { it }.toTypedArray()
        // Only the response ids reach the engine, so their text and scores play no part in
        // grading. An empty array gives an empty selection rather than an error.
        return SharedScoringEngine.shared.isCorrect(
            this,
            MultipleChoiceMultiSelectScorableResponse(responses.map { it.id }.toTypedArray())
        )
    }

    override fun toJSONObject(): JSONObject {
        val choices = JSONArray()
        answers.forEach { choices.put(JSONObject().put("key", it.id).put("content", it.text)) }
        val answerIds = JSONArray()
        // Only an exact score of 1.0f counts as correct, so an answer scored 0.5f appears among
        // the choices but not in answers. If no answer scores 1.0f, the array is empty.
        answers.filter { it.score == 1.0f }.forEach { answerIds.put(it.id) }
        val data = JSONObject()
            .put("prompt", question)
            .put("choices", choices)
            .put("answers", answerIds)
        return JSONObject()
            .put("type", "MULTIPLE_CHOICE_MULTI_SELECT")
            .put("data", data)
    }
}
