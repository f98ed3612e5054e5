/*
 * Represents a multiple choice question with one correct option. isCorrect accepts at most one
 * response, stores it as the selection and grades it by id through the shared scoring engine.
 * toJSONObject writes the prompt, every choice and the single correct key under the type
 * MULTIPLE_CHOICE. The class is open, so the true/false probe reuses its shape and replaces both
 * methods.
 */
package com.landeto.smartfactory.probe.multiplechoice

import android.os.Parcelable
import com.landeto.probedecklib.model.answer.ScoredAnswer
import com.landeto.probedecklib.model.probe.ProbeType
import com.landeto.probedecklib.model.probe.attachment.Attachment
import com.landeto.smartfactory.answer.SmartFactoryScoredAnswer
import com.landeto.smartfactory.scoring.MultipleChoiceSingleSelectScorableResponse
import com.landeto.smartfactory.scoring.SharedScoringEngine
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

@Parcelize
open class SmartFactoryMultipleChoiceSingleAnswerProbe(
    override val id: String,
    override val question: String,
    override val learningObjectiveId: String,
    override val attachments: Array<Attachment>,
    private val answers: Array<SmartFactoryScoredAnswer>,
    override val shouldShuffleAnswers: Boolean
) : SmartFactoryMultipleChoiceProbe(
    id,
    question,
    ProbeType.multipleChoiceSingleAnswer,
    learningObjectiveId,
    attachments,
    answers,
    shouldShuffleAnswers
), Parcelable {

    override fun getAnswers(): Array<SmartFactoryScoredAnswer> {
        return answers
    }

    override fun isCorrect(responses: Array<ScoredAnswer>): Boolean {
        // This check rejects only arrays with more than one response. An empty array passes it and
        // then fails at responses[0] with ArrayIndexOutOfBoundsException.
        if (responses.size > 1) {
            throw IllegalArgumentException("A single answer multiple choice question got more than one answer...")
        }
        selectedAnswers = arrayOf(responses[0])
        return SharedScoringEngine.shared.isCorrect(
            this,
            MultipleChoiceSingleSelectScorableResponse(responses[0].id)
        )
    }

    override fun toJSONObject(): JSONObject {
        val choices = JSONArray()
        answers.forEach { choices.put(JSONObject().put("key", it.id).put("content", it.text)) }
        val data = JSONObject()
            .put("prompt", question)
            .put("choices", choices)
        // first picks the earliest answer that scores exactly 1.0f and throws
        // NoSuchElementException when none does. If two answers score 1.0f, only the first is
        // written.
        answers.first { it.score == 1.0f }.let {
            data.put("answer", it.id)
        }
        return JSONObject()
            .put("type", "MULTIPLE_CHOICE")
            .put("data", data)
    }
}
