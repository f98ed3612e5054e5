package com.landeto.smartfactory.probe.matching

import android.os.Parcel
import android.os.Parcelable
import com.landeto.probedecklib.control.probe.matching.utils.MatchOptionSet
import com.landeto.probedecklib.model.probe.MatchingProbe
import com.landeto.probedecklib.model.probe.ProbeType
import com.landeto.probedecklib.model.probe.attachment.Attachment
import com.landeto.smartfactory.answer.SmartFactoryMatchingAnswer
import com.landeto.smartfactory.probe.SmartFactoryProbe
import com.landeto.smartfactory.scoring.MatchingScorableResponse
import com.landeto.smartfactory.scoring.SharedScoringEngine
import org.json.JSONArray
import org.json.JSONObject

/**
 * Smart Factory matching probe. Each answer is a row: its id is the prompt's key, its prompt the
 * prompt's text and its choices the choices that belong to the prompt. Distractor rows have the id
 * "" and no prompt.
 */
open class SmartFactoryMatchingProbe(
    override val id: String,
    override val question: String,
    override val type: ProbeType,
    override val learningObjectiveId: String,
    override val attachments: Array<Attachment>,
    val matchingAnswers: List<SmartFactoryMatchingAnswer>,
) : SmartFactoryProbe<MatchOptionSet>(id, question, type, learningObjectiveId, attachments), MatchingProbe, Parcelable {

    override val answers: Array<SmartFactoryMatchingAnswer> = matchingAnswers.toTypedArray()

    /**
     * The rows as the learner left them, recorded by isCorrect: row id to the keys of the choices
     * placed in it, in order. Null until then.
     */
    private var responseRows: List<Pair<String, List<String>>>? = null

    override fun isCorrect(responses: MatchOptionSet): Boolean {
        val rows = responses.getResponses().map { row -> (row.prompt() ?: "") to row.choice().map { it.choiceId } }
        responseRows = rows
        val merged = LinkedHashMap<String, MutableList<String>>()
        rows.forEach { (rowId, choiceIds) -> merged.getOrPut(rowId) { mutableListOf() }.addAll(choiceIds) }
        return SharedScoringEngine.shared.isCorrect(this, MatchingScorableResponse(merged))
    }

    /** One JSON object per row: {"prompt": row id, "choices": [choice keys]}. */
    override fun createJsonUserResponseValues(): List<Any?> = responseRows?.map { (rowId, choiceIds) ->
        JSONObject().put("prompt", rowId).put("choices", JSONArray(choiceIds))
    } ?: listOf()

    override fun toJSONObject(): JSONObject {
        val prompts = JSONArray()
        val choices = JSONArray()
        val answerRows = JSONArray()
        answers.forEach { answer ->
            answer.choices.forEach { (key, content) ->
                choices.put(JSONObject().put("key", key).put("content", content))
            }
            if (answer.prompt != null) {
                prompts.put(JSONObject().put("key", answer.id).put("content", answer.prompt))
                answerRows.put(JSONObject().put("prompt", answer.id).put("choices", JSONArray(answer.choices.keys.toList())))
            }
        }
        val data = JSONObject()
            .put("prompt", question)
            .put("prompts", prompts)
            .put("choices", choices)
            .put("answers", answerRows)
        return JSONObject().put("type", "MATCHING").put("data", data)
    }

    override fun describeContents(): Int = 0

    /**
     * Order: id, question, type name, objective, attachments (count, then each), answers (count,
     * then each). readFields reads the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(question)
        dest.writeString(type.name)
        dest.writeString(learningObjectiveId)
        dest.writeInt(attachments.size)
        attachments.forEach { dest.writeParcelable(it, flags) }
        dest.writeInt(answers.size)
        answers.forEach { dest.writeParcelable(it, flags) }
    }

    /** The fields writeToParcel wrote, read back in order. */
    internal class Fields(parcel: Parcel) {
        private val loader = SmartFactoryMatchingProbe::class.java.classLoader
        val id: String = parcel.readString()!!
        val question: String = parcel.readString()!!
        val type: ProbeType = ProbeType.valueOf(parcel.readString()!!)
        val learningObjectiveId: String = parcel.readString()!!
        val attachments: Array<Attachment> = Array(parcel.readInt()) { parcel.readParcelable<Attachment>(loader)!! }
        val answers: List<SmartFactoryMatchingAnswer> = List(parcel.readInt()) { parcel.readParcelable<SmartFactoryMatchingAnswer>(loader)!! }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SmartFactoryMatchingProbe> {
            override fun createFromParcel(source: Parcel): SmartFactoryMatchingProbe {
                val f = Fields(source)
                return SmartFactoryMatchingProbe(f.id, f.question, f.type, f.learningObjectiveId, f.attachments, f.answers)
            }

            override fun newArray(size: Int): Array<SmartFactoryMatchingProbe?> = arrayOfNulls(size)
        }
    }
}
