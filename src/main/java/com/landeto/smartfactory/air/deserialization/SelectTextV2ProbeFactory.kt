/*
 * Converts SelectTextV2Probe to and from JSON through Moshi. It follows the same path as
 * SelectTextProbeFactory, but reads answers as AnswerSelectionText objects and adds an
 * editSelectedText flag and an optional schema. The factory answers only requests for that raw
 * type, and it builds the options and delegate adapters once for the returned adapter to reuse.
 * Reading gathers properties in any order, converts raw selection entries by their type value,
 * then enforces prompt, answers and selectionText. Writing always emits the flag and emits schema
 * only when it is set.
 */
package com.landeto.smartfactory.air.deserialization

import com.landeto.smartfactory.air.model.AnswerSelectionText
import com.landeto.smartfactory.air.model.ChoiceText
import com.landeto.smartfactory.air.model.FillerText
import com.landeto.smartfactory.air.model.Schema
import com.landeto.smartfactory.air.model.SelectTextV2Probe
import com.landeto.smartfactory.air.model.SelectionText
import com.landeto.smartfactory.air.model.SelectionTextData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

internal class SelectTextV2ProbeFactory : JsonAdapter.Factory {
    /**
     * choiceJsonKey and fillerJsonKey are matched against each selectionText entry's type value,
     * and the other keys name properties of the probe object.
     */
    val answersJsonKey = "answers"
    val selectionTextJsonKey = "selectionText"
    val textSelectionUnitJsonKey = "textSelectionUnit"
    val promptJsonKey = "prompt"
    val choiceJsonKey = "choice"
    val fillerJsonKey = "filler"
    val editJsonKey = "editSelectedText"
    val schemaJsonKey = "schema"

    override fun create(
            type: Type,
            annotations: Set<Annotation>,
            moshi: Moshi
    ): JsonAdapter<*>? {
        // Requested types other than SelectTextV2Probe get null, so Moshi moves on
        // to the next factory.
        if (Types.getRawType(type) != SelectTextV2Probe::class.java) {
            return null
        }
        // selectName returns each name's index in this list, so branches 0 to 5 rely on this
        // order: answers, selectionText, textSelectionUnit, prompt, editSelectedText, schema.
        val options = JsonReader.Options.of(answersJsonKey, selectionTextJsonKey,
                textSelectionUnitJsonKey, promptJsonKey, editJsonKey, schemaJsonKey)
        val arrayOfSelectionTextDataAdapter = moshi.adapter<Array<SelectionTextData>>(
                Types.arrayOf(
                        SelectionTextData::class.java
                ), emptySet(),
                selectionTextJsonKey)
        val arrayOfAnswerDataAdapter = moshi.adapter<Array<AnswerSelectionText>>(
                Types.arrayOf(
                        AnswerSelectionText::class.java
                ), emptySet(),
                answersJsonKey
        )
        val stringAdapter = moshi.adapter(
                String::class.java
        )
        // nullSafe makes a JSON null for the flag come back as null, which the continue in the
        // read loop relies on.
        val booleanAdapter = moshi.adapter<Boolean>(
                Boolean::class.java
        ).nullSafe()
        val schemaAdapter = moshi.adapter<Schema>(
                Schema::class.java
        )
        return object : JsonAdapter<SelectTextV2Probe>() {
            override fun fromJson(reader: JsonReader): SelectTextV2Probe? {
                var prompt: String? = null
                var answers: Array<AnswerSelectionText>? = null
                var textSelectionUnit: String? = null
                var selectionText: ArrayList<SelectionText>? = null
                var tempSelectionText: Array<SelectionTextData>? = null
                // The flag defaults to false, so an absent or null editSelectedText reads as
                // false.
                var editSelectedText: Boolean = false
                // schema is optional: it stays null when absent and is passed to the probe
                // unchecked.
                var schema: Schema? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.selectName(options)) {
                        0 -> {
                            answers = arrayOfAnswerDataAdapter.fromJson(reader)
                        }
                        1 -> {
                            tempSelectionText = arrayOfSelectionTextDataAdapter.fromJson(reader)
                        }
                        2 -> {
                            textSelectionUnit = stringAdapter.fromJson(reader)
                        }
                        3 -> {
                            prompt = stringAdapter.fromJson(reader)
                        }
                        4 -> {
                            // A null value leaves the flag unchanged
                            editSelectedText = booleanAdapter.fromJson(reader) ?: continue
                        }
                        5 -> {
                            schema = schemaAdapter.fromJson(reader)
                        }
                        -1 -> {
                            // selectName does not consume unknown names, so both the name and its
                            // value are skipped to reach the next property.
                            reader.skipName()
                            reader.skipValue()
                        }
                    }
                }
                reader.endObject()
                // If selectionText is absent or null, the variable stays null and fails the
                // required check, while an empty array passes as an empty list. For example,
                // entries typed filler, choice and another value yield a two-element list.
                if (tempSelectionText != null) {
                    // Entries of any type other than choice or filler are dropped
                    selectionText = arrayListOf()
                    tempSelectionText.forEach {
                        when (it.type) {
                            choiceJsonKey -> {
                                // The key is asserted non-null, so a choice entry without one
                                // throws NullPointerException.
                                selectionText.add(ChoiceText(it.text,
                                        it.type,
                                        it.key!!,
                                        it.rationale)
                                )
                            }
                            fillerJsonKey -> {
                                selectionText.add(FillerText(it.text,
                                        it.type))
                            }
                        }
                    }
                }
                // Required properties are checked after endObject in the order prompt, answers,
                // then selectionText. textSelectionUnit and schema may be null, and
                // editSelectedText keeps its default.
                return SelectTextV2Probe(prompt ?: throw Util.missingProperty(promptJsonKey,
                        promptJsonKey,
                        reader),
                        answers ?: throw Util.missingProperty(answersJsonKey, answersJsonKey,
                                reader),
                        selectionText?.toTypedArray()
                                ?: throw Util.missingProperty(selectionTextJsonKey, selectionTextJsonKey, reader),
                        textSelectionUnit,
                        schema,
                        editSelectedText
                )
            }

            override fun toJson(writer: JsonWriter, value: SelectTextV2Probe?) {
                // Null is thrown on rather than written, so nullable probe values need a null-safe
                // wrapper.
                if (value == null) {
                    throw NullPointerException("value was null! Wrap in .nullSave() adapter to write nullable values")
                }
                writer.beginObject()
                writer.name(answersJsonKey)
                arrayOfAnswerDataAdapter.toJson(writer, value.answers)
                writer.name(selectionTextJsonKey)
                // Elements are written one by one with their concrete class's adapter, and a
                // SelectionText that is neither ChoiceText nor FillerText is left out of the
                // array.
                writer.beginArray()
                value.selectionText.forEach {
                    if (it is ChoiceText) {
                        moshi.adapter(ChoiceText::class.java).toJson(writer, it)
                    } else if (it is FillerText) {
                        moshi.adapter(FillerText::class.java).toJson(writer, it)
                    }
                }
                writer.endArray()
                writer.name(textSelectionUnitJsonKey)
                stringAdapter.toJson(writer, value.textSelectionUnit)
                writer.name(promptJsonKey)
                stringAdapter.toJson(writer, value.prompt)
                writer.name(editJsonKey)
                // The flag is always written, even when false, while schema below is emitted only
                // when non-null. A null schema therefore comes back as an absent property that
                // reads as null again.
                booleanAdapter.toJson(writer, value.editSelectedText)
                value.schema?.let {
                    writer.name(schemaJsonKey)
                    moshi.adapter(Schema::class.java).toJson(writer, it)
                }
                writer.endObject()
            }
        }
    }
}
