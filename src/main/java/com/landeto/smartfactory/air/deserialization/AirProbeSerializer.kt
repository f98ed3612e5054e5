/*
 * Turns probe JSON into the concrete AirProbe subclass and back. Parsing first reads the text into
 * a generic map. It then picks the subclass from the caller's AirType together with the version
 * and revision of the map's schema entry, and hands the map to a Moshi adapter for that class.
 * Writing looks at the object's runtime class instead. Both directions share one Moshi instance
 * holding the select-text factories, and AssessmentItemFactory calls into it for each item's
 * probe.
 */
package com.landeto.smartfactory.air.deserialization

import com.landeto.smartfactory.air.model.AirProbe
import com.landeto.smartfactory.air.model.AirType
import com.landeto.smartfactory.air.model.FillInTheBlankProbe
import com.landeto.smartfactory.air.model.MatchingProbe
import com.landeto.smartfactory.air.model.MultipleChoiceMultiSelectProbe
import com.landeto.smartfactory.air.model.MultipleChoiceSingleSelectProbe
import com.landeto.smartfactory.air.model.OrderingProbe
import com.landeto.smartfactory.air.model.SelectTextProbe
import com.landeto.smartfactory.air.model.SelectTextV2Probe
import com.landeto.smartfactory.air.model.TrueFalseProbe
import com.landeto.smartfactory.air.model.toSchema
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * A serializer to serialize and deserialize an [AirProbe].
 */
object AirProbeSerializer {
    /**
     * Moshi consults factories in the order added, so the two select-text factories get their
     * types before the reflective Kotlin factory handles every other probe class; adapters
     * requested from this instance on each call are cached by Moshi.
     */
    private val moshi = Moshi.Builder()
        .add(SelectTextProbeFactory())
        .add(SelectTextV2ProbeFactory())
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * This function creates the corresponding subclass of [AirProbe] as per the [airType].
     * It may throw [JsonDataException] if json structure is not correct.
     *
     * @param jsonString json with all the property
     * @param airType will be use to identify the subclass.
     * @return AirProbe
     */
    fun deserialize(jsonString: String, airType: AirType?): AirProbe? {
        // Only malformed JSON text is caught and turned into null; a JsonDataException from the
        // map overload below, such as an unsupported schema, still reaches the caller.
        return try {
            // A plain Moshi without custom factories is enough to turn the text into a generic
            // map; for the JSON literal null the map is null, and so is the result.
            deserialize(Moshi.Builder().build().adapter(Map::class.java).fromJson(jsonString), airType)
        } catch (e: JsonEncodingException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Serialize the [AirProbe] into a json.
     *
     * @return serialized json in case success other wise null.
     */
    fun serialize(airProbe: AirProbe): String? {
        // The runtime subclass chooses the adapter, so the concrete class's own fields are
        // written; an AirProbe of any other subclass gives null.
        return when (airProbe) {
            is TrueFalseProbe -> moshi.adapter(TrueFalseProbe::class.java).toJson(airProbe)
            is MatchingProbe -> moshi.adapter(MatchingProbe::class.java).toJson(airProbe)
            is FillInTheBlankProbe -> moshi.adapter(FillInTheBlankProbe::class.java).toJson(airProbe)
            is MultipleChoiceSingleSelectProbe -> moshi.adapter(MultipleChoiceSingleSelectProbe::class.java).toJson(airProbe)
            is MultipleChoiceMultiSelectProbe -> moshi.adapter(MultipleChoiceMultiSelectProbe::class.java).toJson(airProbe)
            is OrderingProbe -> moshi.adapter(OrderingProbe::class.java).toJson(airProbe)
            is SelectTextProbe -> moshi.adapter(SelectTextProbe::class.java).toJson(airProbe)
            is SelectTextV2Probe -> moshi.adapter(SelectTextV2Probe::class.java).toJson(airProbe)
            else -> null
        }
    }

    /** Converts the result of jsonAdapter.fromJsonValue(json)
    to a properly parsed AirProbe, chosen by probe type, schema version and revision. */
    fun deserialize(value: Map<*, *>?, airType: AirType?): AirProbe? {
        if (value == null) return null
        // A missing schema entry leaves both version and revision null, which selects the legacy
        // branches below.
        val schema = value["schema"]?.toSchema()
        // The key nests the three values in Pairs so each branch compares type, version and
        // revision together by value. For example, SELECT_TEXT with version 2 and revision 0
        // yields SelectTextV2Probe, and SELECT_TEXT without a schema yields SelectTextProbe.
        // Version 1 with revision 1, or a null airType, matches nothing and throws.
        return when (Pair(Pair(airType, schema?.version), schema?.revision)) {
            Pair(Pair(AirType.TRUE_FALSE, null), null) -> moshi.adapter(TrueFalseProbe::class.java).fromJsonValue(value)
            Pair(Pair(AirType.TRUE_FALSE, 1), 0) -> moshi.adapter(TrueFalseProbe::class.java).fromJsonValue(value)
            Pair(Pair(AirType.MATCHING, null), null) -> moshi.adapter(MatchingProbe::class.java).fromJsonValue(value)
            Pair(Pair(AirType.MATCHING, 1), 0) -> moshi.adapter(MatchingProbe::class.java).fromJsonValue(value)
            Pair(Pair(AirType.FILL_IN_THE_BLANK, null), null) -> moshi.adapter(FillInTheBlankProbe::class.java).fromJsonValue(value)
            Pair(Pair(AirType.FILL_IN_THE_BLANK, 1), 0) -> moshi.adapter(FillInTheBlankProbe::class.java).fromJsonValue(value)
            Pair(Pair(AirType.MULTIPLE_CHOICE, null), null) -> moshi.adapter(MultipleChoiceSingleSelectProbe::class.java).fromJsonValue(value)
            Pair(Pair(AirType.MULTIPLE_CHOICE, 1), 0) -> moshi.adapter(MultipleChoiceSingleSelectProbe::class.java).fromJsonValue(value)
            Pair(Pair(AirType.MULTIPLE_CHOICE_MULTI_SELECT, null), null) -> moshi.adapter(MultipleChoiceMultiSelectProbe::class.java).fromJsonValue(value)
            Pair(Pair(AirType.MULTIPLE_CHOICE_MULTI_SELECT, 1), 0) -> moshi.adapter(MultipleChoiceMultiSelectProbe::class.java).fromJsonValue(value)
            Pair(Pair(AirType.ORDERING, null), null) -> moshi.adapter(OrderingProbe::class.java).fromJsonValue(value)
            Pair(Pair(AirType.ORDERING, 1), 0) -> moshi.adapter(OrderingProbe::class.java).fromJsonValue(value)
            Pair(Pair(AirType.SELECT_TEXT, null), null) -> moshi.adapter(SelectTextProbe::class.java).fromJsonValue(value)
            Pair(Pair(AirType.SELECT_TEXT, 1), 0) -> moshi.adapter(SelectTextProbe::class.java).fromJsonValue(value)
            // Version 2 is accepted only for SELECT_TEXT, the one case where the schema changes
            // the resulting class.
            Pair(Pair(AirType.SELECT_TEXT, 2), 0) -> moshi.adapter(SelectTextV2Probe::class.java).fromJsonValue(value)
            else -> throw JsonDataException("Schema version=${schema?.version}, revision=${schema?.revision} doesn't support for probe_type=$airType")
        }
    }

    /** Serializes from AirProbe into Json. */
    fun serialize(airProbe: AirProbe, writer: JsonWriter) {
        // Unlike the string overload, this writes into the caller's writer, so
        // AssessmentItemFactory can place the probe under its data key inside an object it has
        // already opened.
        when (airProbe) {
            is TrueFalseProbe -> moshi.adapter(TrueFalseProbe::class.java).toJson(writer, airProbe)
            is OrderingProbe -> moshi.adapter(OrderingProbe::class.java).toJson(writer, airProbe)
            is MatchingProbe -> moshi.adapter(MatchingProbe::class.java).toJson(writer, airProbe)
            is FillInTheBlankProbe -> moshi.adapter(FillInTheBlankProbe::class.java).toJson(writer, airProbe)
            is MultipleChoiceSingleSelectProbe -> moshi.adapter(MultipleChoiceSingleSelectProbe::class.java).toJson(writer, airProbe)
            is MultipleChoiceMultiSelectProbe -> moshi.adapter(MultipleChoiceMultiSelectProbe::class.java).toJson(writer, airProbe)
            is SelectTextProbe -> moshi.adapter(SelectTextProbe::class.java).toJson(writer, airProbe)
            is SelectTextV2Probe -> moshi.adapter(SelectTextV2Probe::class.java).toJson(writer, airProbe)
        }
    }
}
