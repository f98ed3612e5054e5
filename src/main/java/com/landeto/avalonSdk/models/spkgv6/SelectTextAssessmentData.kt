/*
 * Builds an AvalonSelectTextProbe from a select-text assessment's creation JSON. An optional
 * "data" object is read with Gson. Each filler entry becomes a plain text option. Each keyed
 * choice entry becomes an option wrapping a one-option ChoiceGroup, scored against the answer
 * keys. The selection unit comes from the same data and defaults to WORD.
 */
package com.landeto.avalonSdk.models.spkgv6

import com.google.gson.Gson
import com.landeto.avalonSdk.models.abstractions.ProbeData
import com.landeto.smartfactory.air.model.AirProbe
import com.landeto.smartfactory.air.model.AirType
import com.landeto.smartfactory.air.model.SelectTextProbe
import choice.ChoiceGroup
import choice.ChoiceOption
import selecttext.AvalonSelectTextProbe
import selecttext.SelectTextOption
import selecttext.TextSelectionUnit

internal class SelectTextAssessmentData constructor(
    val prompt: String,
    val answers: Array<String>
) : AssessmentData<AvalonSelectTextProbe>() {

    @Suppress("unused")
    data class SelectionText(val type: String, val text: String, val key: String? = null, val rationale: String = "")
    /**
     * Gson fills this by reflection, so fields missing from the JSON can be null despite their
     * Kotlin types, which is why the reads below use safe calls.
     */
    private data class SelectTextProbeData(val prompt: String, val selectionText: Array<SelectionText>, val answers: Array<String>, val textSelectionUnit: String)

    override fun prompt(): String = prompt

    override fun createAvalonProbe(creationData: ProbeData.CreationData): AvalonSelectTextProbe {
        // Without a "data" key, probeData is null, so the probe gets no options and the WORD unit.
        val probeData =
            if (creationData.jsonObject().has(DATA_JSON_KEY))
                Gson().fromJson(creationData.jsonObject().get(DATA_JSON_KEY), SelectTextProbeData::class.java)
            else null

        val selectTextOptions = mutableListOf<SelectTextOption>()

        // Build the select text options; choices without a key are skipped
        probeData?.selectionText?.forEach {
            // Entries whose type is neither filler nor choice add no option.
            when (it.type) {
                FILLER_TYPE_VALUE -> {
                    val option = SelectTextOption(it.text)
                    selectTextOptions.add(option)
                }
                CHOICE_TYPE_VALUE -> {
                    val key = it.key ?: return@forEach
                    // With answers ["k2"], an entry keyed "k2" scores 1 and one keyed "k1" scores
                    // 0.
                    val points = if (answers.contains(key)) 1f else 0f
                    val optionValues = arrayOf(ChoiceOption(key, it.rationale, it.text, points))

                    val choice = ChoiceGroup(key, null, it.text, optionValues)
                    val selectOption = SelectTextOption(it.text, choice)
                    selectTextOptions.add(selectOption)
                }
            }
        }

        val textSelectionUnit = probeData?.textSelectionUnit?.let {
            // Uppercasing makes the match case-insensitive; a name that is not a TextSelectionUnit
            // constant makes valueOf throw IllegalArgumentException.
            TextSelectionUnit.valueOf(it.uppercase())
        } ?: TextSelectionUnit.WORD

        return AvalonSelectTextProbe(
            creationData.probeId(),
            prompt,
            selectTextOptions.toTypedArray(),
            textSelectionUnit,
            creationData.learningObjectiveId(),
            buildAttachments(creationData)
        )
    }

    internal class SelectTextAssessmentDataDeserializer : AssessmentDataDeserializer() {
        override fun type(): AirType = AirType.SELECT_TEXT
        override fun assessmentClass(): Class<out AirProbe> = SelectTextProbe::class.java
    }

    companion object {
        private const val DATA_JSON_KEY = "data"
        private const val FILLER_TYPE_VALUE = "filler"
        private const val CHOICE_TYPE_VALUE = "choice"
    }
}
