/*
 * Represents a true/false question as a single answer probe whose options are text answers. It
 * keeps its parent's rule of at most one response, but it grades by the boolean read from the
 * answer text rather than by id. It writes only the prompt and the correct value under the type
 * TRUE_FALSE, with no list of choices.
 */
package com.landeto.smartfactory.probe.multiplechoice

import com.landeto.probedecklib.model.answer.ScoredAnswer
import com.landeto.probedecklib.model.probe.attachment.Attachment
import com.landeto.smartfactory.answer.SmartFactoryScoredAnswer
import com.landeto.smartfactory.scoring.SharedScoringEngine
import com.landeto.smartfactory.scoring.TrueFalseScorableResponse
import kotlinx.parcelize.Parcelize
import org.json.JSONObject
import java.util.Locale

@Parcelize
class SmartFactoryTrueFalseProbe(
    override val id: String,
    override val question: String,
    override val learningObjectiveId: String,
    override val attachments: Array<Attachment>,
    private val answers: Array<SmartFactoryScoredAnswer>,
    override val shouldShuffleAnswers: Boolean,
) : SmartFactoryMultipleChoiceSingleAnswerProbe(
    id,
    question,
    learningObjectiveId,
    attachments,
    answers,
    shouldShuffleAnswers,
) {

    override fun getAnswers(): Array<SmartFactoryScoredAnswer> {
        return answers
    }

    override fun isCorrect(responses: Array<ScoredAnswer>): Boolean {
        if (responses.size > 1) {
            throw IllegalArgumentException("A single answer multiple choice question got more than one answer...")
        }
        selectedAnswers = arrayOf(responses[0])
        return SharedScoringEngine.shared.isCorrect(
            this,
            TrueFalseScorableResponse(responses[0].text.toBoolean()),
        )
    }

    override fun toJSONObject(): JSONObject {
        val data = JSONObject()
            .put("prompt", question)
        answers.first { it.score == 1.0f }.let {
            // The correct answer's text is lowercased, so "False" is written as "false". As in the
            // parent class, first throws if no answer scores exactly 1.0f.
            data.put("answer", it.text.lowercase(Locale.getDefault()))
        }
        return JSONObject()
            .put("type", "TRUE_FALSE")
            .put("data", data)
    }
}
