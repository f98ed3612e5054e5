/*
 * Converts SelectTextProbe to and from JSON through Moshi. The factory answers only requests for
 * that raw type. create builds the name options and the delegate adapters once, and the returned
 * adapter captures them for every later call. Reading collects the four known properties in any
 * order. It then turns each raw selectionText entry into a ChoiceText or FillerText by its type
 * value and checks that prompt, answers and selectionText were present. Writing emits the same
 * four names and hands each selection entry to the adapter of its concrete class.
 */
package com.landeto.smartfactory.air.deserialization

import com.landeto.smartfactory.air.model.ChoiceText
import com.landeto.smartfactory.air.model.FillerText
import com.landeto.smartfactory.air.model.SelectTextProbe
import com.landeto.smartfactory.air.model.SelectionText
import com.landeto.smartfactory.air.model.SelectionTextData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

internal class SelectTextProbeFactory : JsonAdapter.Factory {
    /**
     * These name properties of the JSON object, while choiceJsonKey and fillerJsonKey below are
     * matched against each selectionText entry's type value instead.
     */
    val answersJsonKey = "answers"
    val selectionTextJsonKey = "selectionText"
    val textSelectionUnitJsonKey = "textSelectionUnit"
    val promptJsonKey = "prompt"
    val choiceJsonKey = "choice"
    val fillerJsonKey = "filler"

    override fun create(
            type: Type,
            annotations: Set<Annotation>,
            moshi: Moshi
    ): JsonAdapter<*>? {
        // Requested types other than SelectTextProbe get null, so Moshi moves on
        // to the next factory.
        if (Types.getRawType(type) != SelectTextProbe::class.java) {
            return null
        }
        // selectName returns a name's index in this list, so the when branches 0 to 3 depend on
        // this exact order.
        val options = JsonReader.Options.of(answersJsonKey, selectionTextJsonKey,
                textSelectionUnitJsonKey, promptJsonKey)
        val arrayOfStringAdapter = moshi.adapter<Array<String>>(
                Types.arrayOf(
                        String::class.java
                ), emptySet(),
                answersJsonKey)
        val arrayOfSelectionTextDataAdapter = moshi.adapter<Array<SelectionTextData>>(
                Types.arrayOf(
                        SelectionTextData::class.java
                ), emptySet(),
                selectionTextJsonKey)
        val stringAdapter = moshi.adapter(
                String::class.java
        )
        return object : JsonAdapter<SelectTextProbe>() {
            override fun fromJson(reader: JsonReader): SelectTextProbe? {
                // Each property starts as null so that a missing one can be detected after the
                // loop, and a key repeated in the input overwrites the earlier value.
                var prompt: String? = null
                var answers: Array<String>? = null
                var textSelectionUnit: String? = null
                var selectionText: ArrayList<SelectionText>? = null
                // selectionText is first read as plain SelectionTextData because the concrete
                // subtype is only known from each entry's type field.
                var tempSelectionText: Array<SelectionTextData>? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.selectName(options)) {
                        0 -> {
                            answers = arrayOfStringAdapter.fromJson(reader)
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
                        -1 -> {
                            // selectName returns -1 without consuming an unknown name, so both the
                            // name and its value are skipped to keep the reader on the next
                            // property.
                            reader.skipName()
                            reader.skipValue()
                        }
                    }
                }
                reader.endObject()
                // If selectionText is absent or read as null, the variable stays null and fails
                // the required check below, while an empty array gives an empty list and passes.
                // For example, entries typed filler, choice and any other value yield a
                // two-element list.
                if (tempSelectionText != null) {
                    // Entries of any type other than choice or filler are dropped
                    selectionText = arrayListOf()
                    tempSelectionText.forEach {
                        when (it.type) {
                            choiceJsonKey -> {
                                // A choice entry must carry a key, because the non-null assertion
                                // throws NullPointerException when it is null.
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
                // Required checks run only after the whole object is consumed, in the order
                // prompt, answers, selectionText, so with several missing the prompt error is the
                // one reported; textSelectionUnit may stay null.
                return SelectTextProbe(prompt ?: throw Util.missingProperty(promptJsonKey,
                        promptJsonKey,
                        reader),
                        answers ?: throw Util.missingProperty(answersJsonKey, answersJsonKey,
                                reader),
                        selectionText?.toTypedArray()
                                ?: throw Util.missingProperty(selectionTextJsonKey, selectionTextJsonKey, reader),
                        textSelectionUnit
                )
            }

            override fun toJson(writer: JsonWriter, value: SelectTextProbe?) {
                // Null is rejected here rather than written, so nullable probe values need a
                // null-safe wrapper around this adapter.
                if (value == null) throw NullPointerException("value was null! Wrap in .nullSave() adapter to write nullable values")
                writer.beginObject()
                writer.name(answersJsonKey)
                arrayOfStringAdapter.toJson(writer, value.answers)
                writer.name(selectionTextJsonKey)
                // The array is written element by element because each element is only typed as
                // SelectionText. Each one gets its concrete class's adapter from moshi, and
                // entries that are neither ChoiceText nor FillerText are left out.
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
                writer.endObject()
            }
        }
    }
}
