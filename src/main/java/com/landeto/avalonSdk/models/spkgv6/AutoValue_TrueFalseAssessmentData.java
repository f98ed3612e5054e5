/*
 * Holds the data of a true/false assessment: prompt, answer, audio settings, a rationale for true
 * and one for false, and a metaBeforeChoices flag. It converts this data to and from JSON with
 * Gson. The constructor passes all six values to $AutoValue_TrueFalseAssessmentData. The adapter
 * keeps three lazily filled caches, one each for strings, string lists and booleans, and every
 * string field shares the one string cache. Read accepts members in any order, skips unknown ones
 * and treats explicit nulls as absent, while write emits all six members in a fixed order.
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

@SuppressWarnings({"deprecation", "ModifiedButNotUsed"})
final class AutoValue_TrueFalseAssessmentData extends $AutoValue_TrueFalseAssessmentData {

  AutoValue_TrueFalseAssessmentData(
      String prompt,
      String answer,
      List<String> audioSettings,
      String trueRationale,
      String falseRationale,
      boolean metaBeforeChoices) {
    super(prompt, answer, audioSettings, trueRationale, falseRationale, metaBeforeChoices);
  }

  @SuppressWarnings({"deprecation", "unchecked"})
  static final class GsonTypeAdapter extends TypeAdapter<TrueFalseAssessmentData> {

    private final Gson gson;
    private volatile TypeAdapter<String> stringAdapter;
    // Adapter for List<String>. It is built from a parameterized type token because List.class
    // alone would lose the element type.
    private volatile TypeAdapter<List<String>> listStringAdapter;
    private volatile TypeAdapter<Boolean> booleanAdapter;
    GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    public String toString() {
      return "TypeAdapter(" + "TrueFalseAssessmentData" + ")";
    }

    @Override public TrueFalseAssessmentData read(JsonReader jsonReader) throws IOException {
      // A JSON null in place of the object returns null instead of an instance.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Every field starts as null or false, so members missing from the input keep these defaults
      // in the built object.
      String prompt = null;
      String answer = null;
      List<String> audioSettings = null;
      String trueRationale = null;
      String falseRationale = null;
      // This is a primitive, so when the member is missing or null the value stays false rather
      // than null.
      boolean metaBeforeChoices = false;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Consuming null values here lets the primitive boolean below be unboxed without its own
        // null check.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "prompt":
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            prompt = stringAdapter.read(jsonReader);
            break;
          case "answer":
            TypeAdapter<String> stringAdapter1 = this.stringAdapter;
            if (stringAdapter1 == null) {
              this.stringAdapter = stringAdapter1 = gson.getAdapter(String.class);
            }
            answer = stringAdapter1.read(jsonReader);
            break;
          case "audioSettings":
            TypeAdapter<List<String>> listStringAdapter = this.listStringAdapter;
            if (listStringAdapter == null) {
              // The cast is unchecked because getParameterized returns a TypeToken of unknown
              // type; the class-level suppression covers it.
              this.listStringAdapter = listStringAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.getParameterized(List.class, String.class));
            }
            audioSettings = listStringAdapter.read(jsonReader);
            break;
          case "trueRationale":
            TypeAdapter<String> stringAdapter2 = this.stringAdapter;
            if (stringAdapter2 == null) {
              this.stringAdapter = stringAdapter2 = gson.getAdapter(String.class);
            }
            trueRationale = stringAdapter2.read(jsonReader);
            break;
          case "falseRationale":
            TypeAdapter<String> stringAdapter3 = this.stringAdapter;
            if (stringAdapter3 == null) {
              this.stringAdapter = stringAdapter3 = gson.getAdapter(String.class);
            }
            falseRationale = stringAdapter3.read(jsonReader);
            break;
          case "metaBeforeChoices":
            TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
            if (booleanAdapter == null) {
              this.booleanAdapter = booleanAdapter = gson.getAdapter(Boolean.class);
            }
            // The Boolean result is unboxed into the primitive. A JSON null was already consumed
            // above, so the adapter reads an actual value here.
            metaBeforeChoices = booleanAdapter.read(jsonReader);
            break;
          // Example: {"prompt":"Sky is blue","answer":"true","extra":1} fills prompt and answer
          // and skips "extra". It leaves audioSettings and both rationales null and
          // metaBeforeChoices false.
          default:
            jsonReader.skipValue();
        }
      }
      jsonReader.endObject();
      return new AutoValue_TrueFalseAssessmentData(prompt, answer, audioSettings, trueRationale, falseRationale, metaBeforeChoices);
    }

    // Output order is fixed as prompt, answer, audioSettings, trueRationale, falseRationale,
    // metaBeforeChoices, whatever order the input used.
    @Override public void write(JsonWriter jsonWriter, TrueFalseAssessmentData object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("prompt");
      if (object.prompt() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(jsonWriter, object.prompt());
      }
      jsonWriter.name("answer");
      if (object.answer() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter1 = this.stringAdapter;
        if (stringAdapter1 == null) {
          this.stringAdapter = stringAdapter1 = gson.getAdapter(String.class);
        }
        stringAdapter1.write(jsonWriter, object.answer());
      }
      jsonWriter.name("audioSettings");
      // Null fields become explicit JSON nulls instead of being left out, so a reader of this
      // output finds every member name.
      if (object.audioSettings() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<List<String>> listStringAdapter = this.listStringAdapter;
        if (listStringAdapter == null) {
          this.listStringAdapter = listStringAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.getParameterized(List.class, String.class));
        }
        listStringAdapter.write(jsonWriter, object.audioSettings());
      }
      jsonWriter.name("trueRationale");
      if (object.trueRationale() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter2 = this.stringAdapter;
        if (stringAdapter2 == null) {
          this.stringAdapter = stringAdapter2 = gson.getAdapter(String.class);
        }
        stringAdapter2.write(jsonWriter, object.trueRationale());
      }
      jsonWriter.name("falseRationale");
      if (object.falseRationale() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter3 = this.stringAdapter;
        if (stringAdapter3 == null) {
          this.stringAdapter = stringAdapter3 = gson.getAdapter(String.class);
        }
        stringAdapter3.write(jsonWriter, object.falseRationale());
      }
      jsonWriter.name("metaBeforeChoices");
      // The flag is a primitive and cannot be null, so unlike the other members it is written
      // without a null check.
      TypeAdapter<Boolean> booleanAdapter = this.booleanAdapter;
      if (booleanAdapter == null) {
        this.booleanAdapter = booleanAdapter = gson.getAdapter(Boolean.class);
      }
      booleanAdapter.write(jsonWriter, object.metaBeforeChoices());
      jsonWriter.endObject();
    }
  }
}
