/*
 * Models a select-text question whose selectable tokens may also be edited; editSelectedText picks
 * the select-and-replace probe type. The token wrappers yield the displayed text array, and that
 * array seeds the per-blank answer map at construction. isCorrect stores the learner's responses,
 * turns them into fill-in items and hands them to the shared scoring engine. toJSONObject emits
 * the prompt, tokens, answers and schema under a SELECT_TEXT envelope, and the Parcelable pair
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
import com.landeto.smartfactory.air.model.Schema
import com.landeto.smartfactory.answer.SmartFactorySelectAndReplaceAnswer
import com.landeto.smartfactory.probe.SmartFactoryProbe
import com.landeto.smartfactory.scoring.SelectAndReplaceScorableResponse
import com.landeto.smartfactory.scoring.SharedScoringEngine

import java.util.LinkedHashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * Concrete subclass of SmartFactoryProbe for the "Select Text" question type, optionally letting the selected text be replaced.
 */
class SmartFactorySelectTextAndReplaceProbe(override val id: String,
                             override val question: String,
                             private val tokenWrappers: Array<SelectTextTokenWrapper>,
                                            val textSelectionUnit: String?,
                             override val learningObjectiveId: String,
                             override val attachments: Array<Attachment>,
                             val editSelectedText: Boolean,
                             val schema: Schema?) : SmartFactoryProbe<Array<FillInResponse>>(id = id,
        question = question,
        type = if (editSelectedText) ProbeType.selectAndReplaceText else ProbeType.selectText,
        learningObjectiveId = learningObjectiveId,
        attachments = attachments),
    SelectTextProbe, Parcelable
{

    // region SelectTextProbe
    override val text: Array<SelectTextProbe.SelectText> = tokenWrappers.mapIndexed { _, wrapper -> wrapper.token }.toTypedArray()

    // Keeps the scored answers for this blank whose text equals the response, with no score check.
    // For example, if "b1" maps to ["cat", "dog"], the response "dog" returns just the "dog"
    // answer; an unknown id returns an empty array.
    override fun matchedAnswers(id: String, response: String): Array<ScoredAnswer> = answers[id]?.filter { scoredAnswer -> scoredAnswer.text == response }?.toTypedArray() ?: emptyArray()

    // Builds one fill-in item per stored response, pairing its blank id with a one-element array
    // holding its answer text; it returns an empty list before isCorrect has run.
    override fun createJsonUserResponseValues(): MutableList<SelectAndReplaceScorableResponse.FillInItem> = selectedAnswers?.map { SelectAndReplaceScorableResponse.FillInItem(it.blankId, arrayOf(it.answerText)) }?.toMutableList() ?: mutableListOf()

    override fun isCorrect(responses: Array<FillInResponse>): Boolean {
        selectedAnswers = responses
        return SharedScoringEngine.shared.isCorrect(probe = this, userResponse = SelectAndReplaceScorableResponse(createJsonUserResponseValues().toTypedArray()))
    }

    // Holds the last responses passed to isCorrect; it is null until then, which the response
    // builder treats as no selections.
    private var selectedAnswers: Array<FillInResponse>? = null
    // endregion

    // region Loading answers
    override val answers: LinkedHashMap<String, Array<ScoredAnswer>?> = loadAnswers()

    // Keys each token that has an associated answer to a new array of its scored answers, in token
    // order. Tokens without an answer get no key, and a null answers list stores null.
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
        // Selectable tokens with an answer become choice entries. Non-selectable tokens become
        // filler entries carrying only their text. Selectable tokens without an answer are left
        // out.
        text.forEach { token ->
            if (token.isSelectable)
            {
                val associatedAnswer = token.associatedAnswer
                if (associatedAnswer != null)
                {
                    associatedAnswer.answers.filter { scoredAnswer -> scoredAnswer.score == 1.0f }.forEach { scoredAnswer ->
                        when (type) {
                            // For select-and-replace, each answer scored exactly 1.0f adds an
                            // object keyed by the answer id, whose values list every answer text
                            // of that answer. The cast requires the associated answer to be a
                            // SmartFactorySelectAndReplaceAnswer.
                            ProbeType.selectAndReplaceText -> {
                                val fillInItem = JSONObject()
                                val smartFactoryScoredAnswer = (associatedAnswer as SmartFactorySelectAndReplaceAnswer)
                                fillInItem.put("key", smartFactoryScoredAnswer.id)
                                val values = JSONArray()
                                smartFactoryScoredAnswer.answers.forEach {
                                    values.put(it.text)
                                }
                                fillInItem.put("values", values)
                                answers.put(fillInItem)
                            }
                            else -> {
                                answers.put(associatedAnswer.id)
                            }
                        }
                    }

                    associatedAnswer.answers.filter { scoredAnswer -> scoredAnswer.score == 1.0f }.forEach { scoredAnswer ->
                        answers.put(scoredAnswer.id)
                    }

                    // Unlike the plain select-text probe, the choice text here comes from the
                    // answer's answerText rather than from the token's text.
                    selectionText.put(JSONObject()
                            .put("key", associatedAnswer.id)
                            .put("type", "choice")
                            .put("text", associatedAnswer.answerText)
                            .put("rationale", associatedAnswer.remediation))
                }
            }
            else
            {
                selectionText.put(JSONObject().put("type", "filler").put("text", token.text))
            }
        }

        // org.json drops a key whose value is null, so a null textSelectionUnit or schema leaves
        // that key out of data.
        jsonData.put("prompt", question)
            .put("textSelectionUnit", textSelectionUnit)
            .put("selectionText", selectionText)
            .put("editSelectedText", editSelectedText)
            .put("answers", answers)
            .put("schema", schema?.toJSONObject())

        val json = JSONObject().put("type", "SELECT_TEXT")
                               .put("data", jsonData)
        return json
    }
    // endregion

    // region Parcelable
    override fun describeContents(): Int = 0

    // The order here must match createFromParcel exactly: token count then tokens, attachment
    // count then attachments, a 0/1 int for editSelectedText, then a 0/1 presence flag before the
    // schema.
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
        dest.writeInt(if (editSelectedText) 1 else 0)
        if (schema == null)
        {
            dest.writeInt(0)
        }
        else
        {
            dest.writeInt(1)
            schema.writeToParcel(dest, flags)
        }
    }

    companion object
    {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SmartFactorySelectTextAndReplaceProbe> {
            override fun createFromParcel(parcel: Parcel): SmartFactorySelectTextAndReplaceProbe {
                // Kotlin evaluates these arguments left to right, which makes the reads consume
                // the parcel in the order writeToParcel wrote it. The non-null assertions throw if
                // id, question or learningObjectiveId comes back null.
                return SmartFactorySelectTextAndReplaceProbe(parcel.readString()!!,
                        parcel.readString()!!,
                        Array(parcel.readInt()) { SelectTextTokenWrapper.CREATOR.createFromParcel(parcel) },
                        parcel.readString(),
                        parcel.readString()!!,
                        Array(parcel.readInt()) { parcel.readParcelable<Parcelable>(SmartFactorySelectTextAndReplaceProbe::class.java.classLoader) as Attachment },
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else Schema.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<SmartFactorySelectTextAndReplaceProbe?> {
                return arrayOfNulls(size)
            }
        }
    }
    // endregion
}
