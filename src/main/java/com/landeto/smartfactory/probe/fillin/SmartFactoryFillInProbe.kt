/*
 * Models a fill-in-the-blank question with accepted answers per blank and matching rules, and lets
 * it be scored, written to JSON and passed through a Parcel. isCorrect stores the latest
 * responses, turns them into FillInScorableResponse items and lets SharedScoringEngine.shared
 * decide. createJsonUserResponseValues reads those stored responses, so it gives an empty list
 * until isCorrect has run. The answers map is keyed by blank id and keeps insertion order, which
 * both toJSONObject and the parcel preserve.
 */
package com.landeto.smartfactory.probe.fillin

import android.os.Parcel
import android.os.Parcelable
import com.landeto.probedecklib.model.answer.ScoredAnswer
import com.landeto.probedecklib.model.probe.FillInProbe
import com.landeto.probedecklib.model.probe.FillInResponse
import com.landeto.probedecklib.model.probe.ProbeType
import com.landeto.probedecklib.model.probe.attachment.Attachment
import com.landeto.probedecklib.model.probe.fillIn.FillInBlank
import com.landeto.smartfactory.answer.SmartFactoryScoredAnswer
import com.landeto.smartfactory.probe.SmartFactoryProbe
import com.landeto.smartfactory.scoring.FillInScorableResponse
import com.landeto.smartfactory.scoring.SharedScoringEngine
import org.json.JSONArray
import org.json.JSONObject

class SmartFactoryFillInProbe(
    override val id: String,
    override val question: String,
    override val learningObjectiveId: String,
    override val attachments: Array<Attachment>,
    private val answers: LinkedHashMap<String, Array<SmartFactoryScoredAnswer>>,
    val fillInRules: FillInRules
) : SmartFactoryProbe<Array<FillInResponse>>(
    id,
    question,
    ProbeType.fillIn,
    learningObjectiveId,
    attachments
), FillInProbe, Parcelable {

    /**
     * Set only by isCorrect and null before its first call; it holds a copy, so later changes to
     * the caller's array are not seen.
     */
    private var responseMap : Array<FillInResponse>? = null

    override fun isCorrect(responses: Array<FillInResponse>): Boolean {
        responseMap = responses.asList().toTypedArray()
        // Each response becomes one item with a single candidate text under its blank id.
        val fillInItems = responses.map { FillInScorableResponse.FillInItem(it.blankId, arrayOf(it.answerText)) }.toTypedArray()
        val scorableResponse = FillInScorableResponse(fillInItems)
        return SharedScoringEngine.shared.isCorrect(this, scorableResponse)
    }

    override fun getAnswers(): LinkedHashMap<String, Array<ScoredAnswer>> {
        // Each array is copied into Array<ScoredAnswer> because Kotlin arrays are invariant, so
        // Array<SmartFactoryScoredAnswer> cannot be returned as is; the new map keeps the original
        // key order.
        val map: LinkedHashMap<String, Array<ScoredAnswer>> = linkedMapOf()
        answers.forEach { (key, value) ->
            val converted: Array<ScoredAnswer> = value.asList().toTypedArray()
            map[key] = converted
        }
        return map
    }

    override fun getMatchedAnswers(blankId: String, response: String): Array<ScoredAnswer> {
        // Plain exact comparison that ignores fillInRules; an unknown blankId or no match gives an
        // empty array.
        return getAnswers()[blankId]?.filter { it.text == response }?.toTypedArray() ?: arrayOf()
    }

    override fun getNextBlankField(questionText: String?): FillInBlank {
        return SmartFactoryBlankFieldInFillInQuestion.create(questionText)
    }

    override fun createJsonUserResponseValues(): List<String> {
        return responseMap?.map {
            // quote wraps each answer in double quotes and escapes it, so the list holds JSON
            // string literals rather than raw text.
            JSONObject.quote(it.answerText)
        } ?: arrayListOf()
    }

    override fun idFromMatchedBlank(matchedBlank: String?, index: Int): String? {
        return null
    }

    override fun toJSONObject(): JSONObject {
        // For each blank the values and rationale arrays run in parallel: position n of both comes
        // from the same answer.
        val answerJson = JSONArray()
        answers.forEach { (id, answer) ->
            val values = JSONArray()
            val rationale = JSONArray()
            answer.forEach {
                values.put(it.text)
                rationale.put(it.remediation)
            }
            answerJson.put(
                JSONObject().put("values", values)
                    .put("response", id)
                    .put("rationale", rationale)
            )
        }

        val jsonData = JSONObject().put("prompt", question)
            .put("answers", answerJson)
            .put("caseSensitive", fillInRules.caseSensitive)
            .put("ignoreSpelling", fillInRules.ignoreSpelling)
            .put("allowAnyOrder", fillInRules.allowAnyOrder)
            .put("ignorePunctuation", fillInRules.ignorePunctuation)
            .put("ignoreAccents", fillInRules.ignoreAccents)
            .put("ignoreSpacing", fillInRules.ignoreSpacing)

        return JSONObject().put("type", "FILL_IN_THE_BLANK").put("data", jsonData)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(question)
        dest.writeString(learningObjectiveId)
        // Every count is written before its items so createFromParcel knows how many to read, and
        // the field order here must match that method exactly.
        dest.writeInt(attachments.size)
        attachments.forEach {
            // Each attachment must also implement Parcelable, or this cast throws
            // ClassCastException.
            dest.writeParcelable(it as Parcelable, flags)
        }
        dest.writeInt(answers.size)
        answers.forEach {
            dest.writeString(it.key)
            dest.writeInt(it.value.size)
            it.value.forEach { answer ->
               dest.writeParcelable(answer, flags)
            }
        }
        // The rules are written last as plain ints, not as a nested Parcelable, so
        // createFromParcel reads them last through FillInRules.CREATOR.
        fillInRules.writeToParcel(dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<SmartFactoryFillInProbe> {
        override fun createFromParcel(parcel: Parcel): SmartFactoryFillInProbe {
            val probeId = parcel.readString()!!
            val question = parcel.readString()!!
            val objectiveCode = parcel.readString()!!
            val attachmentSize = parcel.readInt()
            val parcelLoader = SmartFactoryFillInProbe::class.java.classLoader
            val attachments = Array(attachmentSize) {
                parcel.readParcelable<Parcelable>(parcelLoader) as Attachment
            }
            val mapSize = parcel.readInt()
            val answers = LinkedHashMap<String, Array<SmartFactoryScoredAnswer>>(mapSize)
            for (i in 0 until mapSize) {
               // A null key comes back as an empty string, while a null answer entry throws
               // through !!.
               val key = parcel.readString() ?: ""
                val answerSize = parcel.readInt()
                val answer = Array(answerSize) {
                    parcel.readParcelable<SmartFactoryScoredAnswer>(parcelLoader)!!
                }
                answers[key] = answer
            }
            val fillInRules = FillInRules.CREATOR.createFromParcel(parcel)
            return SmartFactoryFillInProbe(
                probeId,
                question,
                objectiveCode,
                attachments,
                answers,
                fillInRules
            )
        }

        override fun newArray(size: Int): Array<SmartFactoryFillInProbe?> {
            return arrayOfNulls(size)
        }
    }
}
