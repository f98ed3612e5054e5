/*
 * Converts single-select multiple-choice assessment data between JSON and an immutable value
 * object. A thin concrete subclass hands seven values to its generated superclass, and the nested
 * Gson adapter reads or writes them as one JSON object. Input keys may come in any order; unknown
 * keys are dropped, and missing or null keys keep their defaults until the single constructor call
 * at the end of read. Output always lists the seven keys in a fixed order. The String adapter is
 * cached once and used for prompt, maxChoices and answer alike, as the list and boolean adapters
 * are shared by their fields.
 */
package com.landeto.avalonSdk.models.spkgv6;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

/**
 * Carries no fields itself; read constructs it, and the accessors used by write come from the
 * superclass.
 */
final class AutoValue_MultipleChoiceSingleSelectAssessmentData extends $AutoValue_MultipleChoiceSingleSelectAssessmentData {

  /**
   * Parameter order is the contract with both the superclass and read; answer here is one string,
   * where the multi-select form takes a list.
   */
  AutoValue_MultipleChoiceSingleSelectAssessmentData(
      final String prompt,
      final boolean random,
      final List<Choice> choices,
      final String maxChoices,
      final List<String> audioSettings,
      final boolean metaBeforeChoices,
      final String answer) {
    super(prompt, random, choices, maxChoices, audioSettings, metaBeforeChoices, answer);
  }

  /**
   * Resolves nested adapters from the Gson it was built with, so custom adapters registered on
   * that Gson for String, Boolean or Choice take effect here.
   */
  static final class GsonTypeAdapter extends TypeAdapter<MultipleChoiceSingleSelectAssessmentData> {
    private final Gson gson;
    /**
     * Lazily filled caches. Read and write check and set the same fields, so the first call of
     * either direction fetches a delegate and later calls reuse it.
     */
    private volatile TypeAdapter<String> string_adapter;
    private volatile TypeAdapter<Boolean> boolean__adapter;
    private volatile TypeAdapter<List<Choice>> list__choice_adapter;
    private volatile TypeAdapter<List<String>> list__string_adapter;

    GsonTypeAdapter(final Gson gson) {
      this.gson = gson;
    }

    @Override
    public String toString() {
      // Fixed label naming the handled type; no field values are included.
      return new StringBuilder("TypeAdapter(")
          .append("MultipleChoiceSingleSelectAssessmentData")
          .append(")")
          .toString();
    }

    @Override
    public MultipleChoiceSingleSelectAssessmentData read(final JsonReader jsonReader)
        throws IOException {
      // JSON null at the top level returns null without opening an object.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Starting values used when a key is absent, so {"prompt":"Q"} gives prompt "Q", null
      // choices and answer, and random and metaBeforeChoices false.
      String prompt = null;
      boolean random = false;
      List<Choice> choices = null;
      String maxChoices = null;
      List<String> audioSettings = null;
      boolean metaBeforeChoices = false;
      String answer = null;
      // hasNext turns false at the closing brace, so the loop reads each member exactly once, in
      // input order.
      while (jsonReader.hasNext()) {
        final String _name = jsonReader.nextName();
        // An explicit JSON null is consumed and skipped, leaving the default; a null random
        // therefore reads as false, not as an error.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        // Name matching is exact and case-sensitive; "Answer" falls through to the default branch
        // and is skipped.
        switch (_name) {
          case "prompt":
            {
              TypeAdapter<String> string_adapter = this.string_adapter;
              if (string_adapter == null) {
                string_adapter = gson.getAdapter(String.class);
                this.string_adapter = string_adapter;
              }
              prompt = string_adapter.read(jsonReader);
              break;
            }
          case "random":
            {
              TypeAdapter<Boolean> boolean__adapter = this.boolean__adapter;
              if (boolean__adapter == null) {
                boolean__adapter = gson.getAdapter(Boolean.class);
                this.boolean__adapter = boolean__adapter;
              }
              // Safe to unbox here only because null tokens were filtered before the switch.
              random = boolean__adapter.read(jsonReader);
              break;
            }
          case "choices":
            {
              TypeAdapter<List<Choice>> list__choice_adapter = this.list__choice_adapter;
              if (list__choice_adapter == null) {
                list__choice_adapter =
                    (TypeAdapter)
                        gson.getAdapter(
                            TypeToken.getParameterized(
                                List.class,
                                com.landeto.avalonSdk.models.spkgv6.Choice.class));
                this.list__choice_adapter = list__choice_adapter;
              }
              // Each array item is handed to the Choice adapter that Gson resolves for the
              // parameterized List type; an empty array gives an empty list, not null.
              choices = list__choice_adapter.read(jsonReader);
              break;
            }
          case "maxChoices":
            {
              TypeAdapter<String> string_adapter = this.string_adapter;
              if (string_adapter == null) {
                string_adapter = gson.getAdapter(String.class);
                this.string_adapter = string_adapter;
              }
              // Numbers and booleans are accepted as text by Gson's String adapter, so
              // "maxChoices": 2 is stored as "2".
              maxChoices = string_adapter.read(jsonReader);
              break;
            }
          case "audioSettings":
            {
              TypeAdapter<List<String>> list__string_adapter = this.list__string_adapter;
              if (list__string_adapter == null) {
                list__string_adapter =
                    (TypeAdapter)
                        gson.getAdapter(
                            TypeToken.getParameterized(
                                List.class, String.class));
                this.list__string_adapter = list__string_adapter;
              }
              // audioSettings fills the List<String> cache; nothing else in this adapter uses it.
              audioSettings = list__string_adapter.read(jsonReader);
              break;
            }
          case "metaBeforeChoices":
            {
              TypeAdapter<Boolean> boolean__adapter = this.boolean__adapter;
              if (boolean__adapter == null) {
                boolean__adapter = gson.getAdapter(Boolean.class);
                this.boolean__adapter = boolean__adapter;
              }
              metaBeforeChoices = boolean__adapter.read(jsonReader);
              break;
            }
          case "answer":
            {
              // answer borrows the String adapter cached for prompt and maxChoices, so one fetch
              // serves all three keys.
              TypeAdapter<String> answer_adapter = this.string_adapter;
              if (answer_adapter == null) {
                answer_adapter = gson.getAdapter(String.class);
                this.string_adapter = answer_adapter;
              }
              answer = answer_adapter.read(jsonReader);
              break;
            }
          default:
            {
              // Skips the whole value of an unrecognised key, nested structures included.
              jsonReader.skipValue();
            }
        }
      }
      // Consumes the closing brace so the reader is positioned after this object.
      jsonReader.endObject();
      // Fields never seen are passed on as their defaults; a repeated key contributes only its
      // last value.
      return new AutoValue_MultipleChoiceSingleSelectAssessmentData(
          prompt, random, choices, maxChoices, audioSettings, metaBeforeChoices, answer);
    }

    /**
     * Writes all seven keys in a fixed order; a value read back from this output equals the
     * original, given the defaults above.
     */
    @Override
    public void write(
        final JsonWriter jsonWriter,
        final MultipleChoiceSingleSelectAssessmentData object)
        throws IOException {
      // Null input produces a JSON null, mirroring read.
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      // Names precede null checks, so null references produce name plus nullValue, which the
      // JsonWriter drops unless it serializes nulls.
      jsonWriter.name("prompt");
      if (object.prompt() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> string_adapter = this.string_adapter;
        if (string_adapter == null) {
          string_adapter = gson.getAdapter(String.class);
          this.string_adapter = string_adapter;
        }
        string_adapter.write(jsonWriter, object.prompt());
      }
      jsonWriter.name("random");
      // Boolean fields have no null branch because random() and metaBeforeChoices() return
      // primitives.
      TypeAdapter<Boolean> boolean__adapter = this.boolean__adapter;
      if (boolean__adapter == null) {
        boolean__adapter = gson.getAdapter(Boolean.class);
        this.boolean__adapter = boolean__adapter;
      }
      boolean__adapter.write(jsonWriter, object.random());
      jsonWriter.name("choices");
      if (object.choices() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<List<Choice>> list__choice_adapter = this.list__choice_adapter;
        if (list__choice_adapter == null) {
          list__choice_adapter =
              (TypeAdapter)
                  gson.getAdapter(
                      TypeToken.getParameterized(
                          List.class,
                          com.landeto.avalonSdk.models.spkgv6.Choice.class));
          this.list__choice_adapter = list__choice_adapter;
        }
        list__choice_adapter.write(jsonWriter, object.choices());
      }
      // maxChoices is written as a JSON string even if it holds digits, so "4" stays "4".
      jsonWriter.name("maxChoices");
      if (object.maxChoices() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> string_adapter = this.string_adapter;
        if (string_adapter == null) {
          string_adapter = gson.getAdapter(String.class);
          this.string_adapter = string_adapter;
        }
        string_adapter.write(jsonWriter, object.maxChoices());
      }
      jsonWriter.name("audioSettings");
      if (object.audioSettings() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<List<String>> list__string_adapter = this.list__string_adapter;
        if (list__string_adapter == null) {
          list__string_adapter =
              (TypeAdapter)
                  gson.getAdapter(
                      TypeToken.getParameterized(
                          List.class, String.class));
          this.list__string_adapter = list__string_adapter;
        }
        list__string_adapter.write(jsonWriter, object.audioSettings());
      }
      jsonWriter.name("metaBeforeChoices");
      // Same Boolean field as random, looked up again under a field-specific local name.
      TypeAdapter<Boolean> metaBeforeChoices_adapter = this.boolean__adapter;
      if (metaBeforeChoices_adapter == null) {
        metaBeforeChoices_adapter = gson.getAdapter(Boolean.class);
        this.boolean__adapter = metaBeforeChoices_adapter;
      }
      metaBeforeChoices_adapter.write(jsonWriter, object.metaBeforeChoices());
      // answer is a single string, written with the shared String adapter or as null.
      jsonWriter.name("answer");
      if (object.answer() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> answer_adapter = this.string_adapter;
        if (answer_adapter == null) {
          answer_adapter = gson.getAdapter(String.class);
          this.string_adapter = answer_adapter;
        }
        answer_adapter.write(jsonWriter, object.answer());
      }
      // Closes the object opened above; every key has been emitted by now.
      jsonWriter.endObject();
    }
  }
}
