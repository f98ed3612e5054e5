/*
 * Models a select-text question in which the learner picks tokens from a passage. The wrappers
 * yield the token array, which seeds the per-blank answer map at construction. isCorrect records
 * the picked responses and passes their blank ids to the shared scoring engine. toJSONObject emits
 * the prompt, tokens and correct answer ids under a SELECT_TEXT envelope, and the Parcelable pair
 * reads fields in the order they were written.
 */
package com.landeto.smartfactory.probe.selecttext

import android.os.Parcel
import android.os.Parcelable

import com.landeto.probedecklib.model.answer.ScoredAnswer
import com.landeto.probedecklib.model.probe.ProbeType
import com.landeto.probedecklib.model.probe.FillInResponse
import com.landeto.probedecklib.model.probe.SelectTextProbe
import com.landeto.probedecklib.model.probe.attachment.Attachment
import com.landeto.smartfactory.probe.SmartFactoryProbe
import com.landeto.smartfactory.scoring.SelectTextScorableResponse
import com.landeto.smartfactory.scoring.SharedScoringEngine

import java.util.LinkedHashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * Concrete subclass of SmartFactoryProbe for the "Select Text" question type.
 */
class SmartFactorySelectTextProbe(override val id: String,
                             override val question: String,
                             private val tokenWrappers: Array<SelectTextTokenWrapper>,
                                            val textSelectionUnit: String?,
                             override val learningObjectiveId: String,
                             override val attachments: Array<Attachment>) : SmartFactoryProbe<Array<FillInResponse>>(id, question, ProbeType.selectText, learningObjectiveId, attachments), SelectTextProbe, Parcelable
{
    // region SelectTextProbe
    override val text: Array<SelectTextProbe.SelectText> = tokenWrappers.mapIndexed { _, wrapper -> wrapper.token }.toTypedArray()

    // Returns only the answers for this blank whose text equals the response and whose score is
    // exactly 1.0f. For example, with "b1" mapped to [("cat", 1.0), ("dog", 0.0)], the response
    // "dog" yields an empty array, as does an unknown id.
    override fun matchedAnswers(id: String, response: String): Array<ScoredAnswer> = answers[id]?.filter { scoredAnswer -> scoredAnswer.text == response && scoredAnswer.score == 1.0f }?.toTypedArray() ?: emptyArray()

    // Wraps each selected blank id in double quotes, so blank id b1 becomes "b1" with the quote
    // characters included. isCorrect scores the unquoted ids from getSelectedAnswersBlankIds
    // instead.
    override fun createJsonUserResponseValues(): MutableList<String> = selectedAnswers?.map { "\"${it.blankId}\"" }?.toMutableList() ?: mutableListOf()

    // The responses must be stored before scoring, because getSelectedAnswersBlankIds reads
    // selectedAnswers.
    override fun isCorrect(responses: Array<FillInResponse>): Boolean {
        selectedAnswers = responses
        return SharedScoringEngine.shared.isCorrect(probe = this, userResponse = SelectTextScorableResponse(getSelectedAnswersBlankIds().toTypedArray()))
    }

    private fun getSelectedAnswersBlankIds(): MutableList<String>
    {
        return selectedAnswers?.map { it.blankId }?.toMutableList() ?: mutableListOf()
    }

    // Holds the last responses given to isCorrect; it is null beforehand, which both builders turn
    // into an empty list.
    private var selectedAnswers: Array<FillInResponse>? = null
    // endregion

    // region Loading answers
    override val answers: LinkedHashMap<String, Array<ScoredAnswer>?> = loadAnswers()

    // Keys each answered token's id to a new array of its scored answers, keeping token order;
    // unanswered tokens get no key.
    private fun loadAnswers(): LinkedHashMap<String, Array<ScoredAnswer>?> {
        val answers: LinkedHashMap<String, Array<ScoredAnswer>?> = linkedMapOf()
        text.filter { token -> token.associatedAnswer != null }.forEach { token ->
            answers[token.id] = token.associatedAnswer?.answers?.let { arrayOf<ScoredAnswer>(*it) }
        }

        return answers
    }
    // endregion

    // region Serialization
    override fun toJSONObject(): JSONObject {
        val jsonData = JSONObject()
        val selectionText = JSONArray()
        val answers = JSONArray()
        text.forEach { token ->
            if (token.isSelectable)
            {
                val associatedAnswer = token.associatedAnswer
                if (associatedAnswer != null)
                {
                    // Only answers scored exactly 1.0f count as correct ids; a token with none
                    // still appears as a choice.
                    associatedAnswer.answers.filter { scoredAnswer -> scoredAnswer.score == 1.0f }.forEach { scoredAnswer ->
                        answers.put(scoredAnswer.id)
                    }

                    // Choice entries use the token's own text, while key and rationale come from
                    // the associated answer.
                    selectionText.put(JSONObject()
                            .put("key", associatedAnswer.id)
                            .put("type", "choice")
                            .put("text", token.text)
                            .put("rationale", associatedAnswer.remediation))
                }
            }
            else
            {
                // Non-selectable tokens become filler entries carrying only their text; selectable
                // tokens without an answer are omitted.
                selectionText.put(JSONObject().put("type", "filler").put("text", token.text))
            }
        }

        jsonData.put("prompt", question)
                .put("textSelectionUnit", textSelectionUnit)
                .put("selectionText", selectionText)
                .put("answers", answers)

        val json = JSONObject().put("type", "SELECT_TEXT")
                .put("data", jsonData)
        return json
    }
    // endregion

    // region Parcelable
    override fun describeContents(): Int = 0

    // The order must mirror createFromParcel, with each count written before its array. Each
    // attachment is cast to Parcelable, which throws if it is not one.
    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeString(id)
        dest.writeString(question)
        dest.writeInt(tokenWrappers.size)
        tokenWrappers.forEach { it.writeToParcel(dest, flags) }
        dest.writeString(textSelectionUnit)
        dest.writeString(learningObjectiveId)
        dest.writeInt(attachments.size)
        attachments.forEach { dest.writeParcelable(it as Parcelable, flags) }
    }

    companion object
    {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SmartFactorySelectTextProbe> {
            override fun createFromParcel(parcel: Parcel): SmartFactorySelectTextProbe {
                return SmartFactorySelectTextProbe(parcel.readString()!!,
                        parcel.readString()!!,
                        Array(parcel.readInt()) { SelectTextTokenWrapper.CREATOR.createFromParcel(parcel) },
                        parcel.readString(),
                        parcel.readString()!!,
                        Array(parcel.readInt()) { parcel.readParcelable<Parcelable>(SmartFactorySelectTextProbe::class.java.classLoader) as Attachment }
                )
            }

            override fun newArray(size: Int): Array<SmartFactorySelectTextProbe?> {
                return arrayOfNulls(size)
            }
        }
    }
    // endregion
}
