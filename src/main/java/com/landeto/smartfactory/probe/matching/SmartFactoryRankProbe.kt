/*
 * Ordering probe that reuses the matching probe's rows, scoring and parcel layout, but fixes the
 * type to rank and serializes as an ORDERING card. The answers are kept in correct order, so the
 * sequence of row ids is the expected order of choice keys.
 */
package com.landeto.smartfactory.probe.matching

import android.os.Parcel
import android.os.Parcelable
import com.landeto.probedecklib.model.probe.ProbeType
import com.landeto.probedecklib.model.probe.attachment.Attachment
import com.landeto.smartfactory.answer.SmartFactoryMatchingAnswer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Smart Factory ordering probe, shown as a rank card. Its answers are in the correct order; each
 * row's id is the key of the choice that belongs at that position.
 */
class SmartFactoryRankProbe(
    id: String,
    question: String,
    learningObjectiveId: String,
    attachments: Array<Attachment>,
    matchingAnswers: List<SmartFactoryMatchingAnswer>,
) : SmartFactoryMatchingProbe(id, question, ProbeType.rank, learningObjectiveId, attachments, matchingAnswers) {

    /**
     * Flattens the choices of every row into one list, each choice carrying its row's remediation
     * as its rationale.
     */
    override fun toJSONObject(): JSONObject {
        val choices = JSONArray()
        val order = JSONArray()
        answers.forEach { answer ->
            answer.choices.forEach { (key, text) ->
                choices.put(JSONObject().put("key", key).put("text", text).put("rationale", answer.remediation))
            }
            // Every row's id is appended, with or without a prompt, in answer order; rows "b" then
            // "a" give answers ["b","a"].
            order.put(answer.id)
        }
        val data = JSONObject()
            .put("prompt", question)
            .put("choices", choices)
            .put("answers", order)
        return JSONObject().put("type", "ORDERING").put("data", data)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SmartFactoryRankProbe> {
            override fun createFromParcel(source: Parcel): SmartFactoryRankProbe {
                // Fields reads the parent's parcel order; the type it reads is dropped because
                // this constructor always sets rank.
                val f = Fields(source)
                return SmartFactoryRankProbe(f.id, f.question, f.learningObjectiveId, f.attachments, f.answers)
            }

            override fun newArray(size: Int): Array<SmartFactoryRankProbe?> = arrayOfNulls(size)
        }
    }
}
