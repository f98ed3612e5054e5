/*
 * Converts AvalonLearningObjective to and from JSON with Moshi, keeping one field adapter per
 * property type. fromJson matches each key against options by position, so the numbers 0 to 4 in
 * its when block must stay in step with the order of names in options. Keys may arrive in any
 * order, and unknown keys are skipped. name, id and assessmentItems are required and must not be
 * null. selectedContent and learningResources may be missing or null. toJson writes the properties
 * in one fixed order.
 */
package com.landeto.avalonSdk.models.spkgv6

import com.landeto.smartfactory.air.model.AssessmentItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class AvalonLearningObjectiveJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AvalonLearningObjective>() {
  /**
   * selectName returns the position of a matching name here, or -1 for no match; reordering these
   * strings changes which field each value is stored in.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "selectedContent",
      "learningResources", "id", "assessmentItems")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableArrayOfAvalonSelectedContentAdapter:
      JsonAdapter<Array<AvalonSelectedContent>?> =
      moshi.adapter(Types.arrayOf(AvalonSelectedContent::class.java), emptySet(), "selectedContent")

  private val nullableArrayOfStringAdapter: JsonAdapter<Array<String>?> =
      moshi.adapter(Types.arrayOf(String::class.java), emptySet(), "learningResources")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val arrayOfAssessmentItemAdapter: JsonAdapter<Array<AssessmentItem>> =
      moshi.adapter(Types.arrayOf(AssessmentItem::class.java), emptySet(), "assessmentItems")

  /**
   * Each field is gathered into a nullable local during the scan and checked only after the object
   * closes. An explicit null for a required key fails at once with unexpectedNull. An absent key
   * fails later with missingProperty.
   */
  override fun fromJson(reader: JsonReader): AvalonLearningObjective? {
    var name: String? = null
    var selectedContent: Array<AvalonSelectedContent>? = null
    var learningResources: Array<String>? = null
    var id: Int? = null
    var assessmentItems: Array<AssessmentItem>? = null
    reader.beginObject()
    // If a key appears twice, the later value overwrites the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        1 -> {
          // A null or absent selectedContent stays null and reaches the constructor unchanged, as
          // does learningResources below.
          selectedContent = nullableArrayOfAvalonSelectedContentAdapter.fromJson(reader)
        }
        2 -> {
          learningResources = nullableArrayOfStringAdapter.fromJson(reader)
        }
        3 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        4 -> {
          assessmentItems = arrayOfAssessmentItemAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("assessmentItems", "assessmentItems", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields are checked only after endObject; for example {"id":3,"assessmentItems":[]}
    // passes the loop and then fails here with missingProperty for name.
    return AvalonLearningObjective(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        selectedContent = selectedContent,
        learningResources = learningResources,
        id = id ?: throw Util.missingProperty("id", "id", reader),
        assessmentItems = assessmentItems ?: throw Util.missingProperty("assessmentItems",
            "assessmentItems", reader)
    )
  }

  /**
   * Writes each property under its own key in the same order as options, passing each value to the
   * adapter chosen for its type.
   */
  override fun toJson(writer: JsonWriter, value_: AvalonLearningObjective?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("selectedContent")
    nullableArrayOfAvalonSelectedContentAdapter.toJson(writer, value_.selectedContent)
    writer.name("learningResources")
    nullableArrayOfStringAdapter.toJson(writer, value_.learningResources)
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("assessmentItems")
    arrayOfAssessmentItemAdapter.toJson(writer, value_.assessmentItems)
    writer.endObject()
  }

  /**
   * The label is 21 + 23 + 1 = 45 characters, so the capacity hint fits it exactly and the builder
   * never grows.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("AvalonLearningObjective")
          .append(')')
    }
}
