/*
 * Converts FillInTheBlankAssessmentData to and from a JSON object with seven named fields, using
 * Gson's streaming reader and writer. The outer class only forwards its constructor arguments to
 * its superclass. The nested GsonTypeAdapter does the conversion: read accepts the keys in any
 * order and builds a new instance, and write emits every field in a fixed order. Both methods
 * share adapters that are looked up lazily and kept in volatile fields. Each adapter is fetched
 * from the Gson instance the first time either method needs it.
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
 * Concrete type that read returns; it declares no fields and passes all seven values, nulls
 * included, straight to the superclass constructor.
 */
final class AutoValue_FillInTheBlankAssessmentData extends $AutoValue_FillInTheBlankAssessmentData {
  AutoValue_FillInTheBlankAssessmentData(
      String prompt,
      List<FillInTheBlankAnswer> answers,
      String inputFormat,
      List<String> audioSettings,
      boolean caseSensitive,
      boolean ignoreSpelling,
      boolean allowAnyOrder) {
    super(prompt, answers, inputFormat, audioSettings, caseSensitive, ignoreSpelling, allowAnyOrder);
  }

  /**
   * The four cache fields start null, and each is filled the first time read or write needs that
   * type.
   */
  static final class GsonTypeAdapter extends TypeAdapter<FillInTheBlankAssessmentData> {
    private final Gson gson;
    /**
     * This String adapter serves both prompt and inputFormat, and the Boolean adapter below serves
     * all three flags, so each is looked up at most once per cache fill.
     */
    private volatile TypeAdapter<String> string_adapter;
    private volatile TypeAdapter<List<FillInTheBlankAnswer>> list__fillInTheBlankAnswer_adapter;
    private volatile TypeAdapter<List<String>> list__string_adapter;
    private volatile TypeAdapter<Boolean> boolean__adapter;

    /**
     * The Gson is dereferenced only when an adapter is first fetched, so a null here fails with
     * NullPointerException at the first non-null field rather than at construction.
     */
    GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public String toString() {
      return "TypeAdapter(" + "FillInTheBlankAssessmentData" + ")";
    }

    @Override
    @SuppressWarnings("unchecked")
    public FillInTheBlankAssessmentData read(JsonReader jsonReader) throws IOException {
      // A top-level JSON null gives a null result instead of an instance with default values.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Any key that is absent, or present with a null value, keeps these defaults; {"prompt":"x"}
      // yields null answers, inputFormat and audioSettings, and false for all three flags.
      String prompt_ = null;
      List<FillInTheBlankAnswer> answers_ = null;
      String inputFormat_ = null;
      List<String> audioSettings_ = null;
      boolean caseSensitive_ = false;
      boolean ignoreSpelling_ = false;
      boolean allowAnyOrder_ = false;
      // A repeated key overwrites the earlier value: {"caseSensitive":true,"caseSensitive":false}
      // ends with caseSensitive false.
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Null values are consumed and skipped before the switch, which also keeps the Boolean
        // adapter from returning a null that would fail when unboxed into the boolean locals.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "prompt": {
            // The volatile field is read once into a local and stored on first use; two concurrent
            // calls may both fetch, but the field only ever holds a String adapter.
            TypeAdapter<String> string_adapter = this.string_adapter;
            if (string_adapter == null) {
              string_adapter = gson.getAdapter(String.class);
              this.string_adapter = string_adapter;
            }
            prompt_ = string_adapter.read(jsonReader);
            break;
          }
          case "answers": {
            TypeAdapter<List<FillInTheBlankAnswer>> list__fillInTheBlankAnswer_adapter = this.list__fillInTheBlankAnswer_adapter;
            if (list__fillInTheBlankAnswer_adapter == null) {
              // getParameterized builds the List<FillInTheBlankAnswer> type at runtime so that
              // Gson decodes each element with the element type's adapter; the cast is unchecked,
              // hence the suppression on the method.
              list__fillInTheBlankAnswer_adapter = (TypeAdapter<List<FillInTheBlankAnswer>>) gson.getAdapter(TypeToken.getParameterized(List.class, FillInTheBlankAnswer.class));
              this.list__fillInTheBlankAnswer_adapter = list__fillInTheBlankAnswer_adapter;
            }
            answers_ = list__fillInTheBlankAnswer_adapter.read(jsonReader);
            break;
          }
          case "inputFormat": {
            TypeAdapter<String> string_adapter = this.string_adapter;
            if (string_adapter == null) {
              string_adapter = gson.getAdapter(String.class);
              this.string_adapter = string_adapter;
            }
            inputFormat_ = string_adapter.read(jsonReader);
            break;
          }
          case "audioSettings": {
            TypeAdapter<List<String>> list__string_adapter = this.list__string_adapter;
            if (list__string_adapter == null) {
              list__string_adapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.getParameterized(List.class, String.class));
              this.list__string_adapter = list__string_adapter;
            }
            audioSettings_ = list__string_adapter.read(jsonReader);
            break;
          }
          case "caseSensitive": {
            TypeAdapter<Boolean> boolean__adapter = this.boolean__adapter;
            if (boolean__adapter == null) {
              boolean__adapter = gson.getAdapter(Boolean.class);
              this.boolean__adapter = boolean__adapter;
            }
            caseSensitive_ = boolean__adapter.read(jsonReader);
            break;
          }
          case "ignoreSpelling": {
            TypeAdapter<Boolean> boolean__adapter = this.boolean__adapter;
            if (boolean__adapter == null) {
              boolean__adapter = gson.getAdapter(Boolean.class);
              this.boolean__adapter = boolean__adapter;
            }
            ignoreSpelling_ = boolean__adapter.read(jsonReader);
            break;
          }
          case "allowAnyOrder": {
            TypeAdapter<Boolean> boolean__adapter = this.boolean__adapter;
            if (boolean__adapter == null) {
              boolean__adapter = gson.getAdapter(Boolean.class);
              this.boolean__adapter = boolean__adapter;
            }
            allowAnyOrder_ = boolean__adapter.read(jsonReader);
            break;
          }
          // Unknown keys have their whole value skipped, nested objects and arrays included, so
          // extra fields in the input do not stop parsing.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_FillInTheBlankAssessmentData(prompt_, answers_, inputFormat_, audioSettings_, caseSensitive_, ignoreSpelling_, allowAnyOrder_);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(JsonWriter jsonWriter, FillInTheBlankAssessmentData object) throws IOException {
      // Writing a null reference emits JSON null, which read turns back into null.
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("prompt");
      // Null reference fields are written as an explicit JSON null rather than left out; read
      // skips such values, so they come back as null.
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
      jsonWriter.name("answers");
      if (object.answers() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<List<FillInTheBlankAnswer>> list__fillInTheBlankAnswer_adapter = this.list__fillInTheBlankAnswer_adapter;
        if (list__fillInTheBlankAnswer_adapter == null) {
          list__fillInTheBlankAnswer_adapter = (TypeAdapter<List<FillInTheBlankAnswer>>) gson.getAdapter(TypeToken.getParameterized(List.class, FillInTheBlankAnswer.class));
          this.list__fillInTheBlankAnswer_adapter = list__fillInTheBlankAnswer_adapter;
        }
        list__fillInTheBlankAnswer_adapter.write(jsonWriter, object.answers());
      }
      jsonWriter.name("inputFormat");
      if (object.inputFormat() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> string_adapter = this.string_adapter;
        if (string_adapter == null) {
          string_adapter = gson.getAdapter(String.class);
          this.string_adapter = string_adapter;
        }
        string_adapter.write(jsonWriter, object.inputFormat());
      }
      jsonWriter.name("audioSettings");
      if (object.audioSettings() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<List<String>> list__string_adapter = this.list__string_adapter;
        if (list__string_adapter == null) {
          list__string_adapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.getParameterized(List.class, String.class));
          this.list__string_adapter = list__string_adapter;
        }
        list__string_adapter.write(jsonWriter, object.audioSettings());
      }
      // The flags are written unconditionally because primitives cannot be null; a written false
      // reads back the same as an absent key.
      jsonWriter.name("caseSensitive");
      TypeAdapter<Boolean> boolean__adapter = this.boolean__adapter;
      if (boolean__adapter == null) {
        boolean__adapter = gson.getAdapter(Boolean.class);
        this.boolean__adapter = boolean__adapter;
      }
      boolean__adapter.write(jsonWriter, object.caseSensitive());
      jsonWriter.name("ignoreSpelling");
      // Each flag uses its own local but re-reads the same shared field, so only the first of the
      // three can trigger a fetch.
      TypeAdapter<Boolean> boolean__adapter1 = this.boolean__adapter;
      if (boolean__adapter1 == null) {
        boolean__adapter1 = gson.getAdapter(Boolean.class);
        this.boolean__adapter = boolean__adapter1;
      }
      boolean__adapter1.write(jsonWriter, object.ignoreSpelling());
      jsonWriter.name("allowAnyOrder");
      TypeAdapter<Boolean> boolean__adapter2 = this.boolean__adapter;
      if (boolean__adapter2 == null) {
        boolean__adapter2 = gson.getAdapter(Boolean.class);
        this.boolean__adapter = boolean__adapter2;
      }
      boolean__adapter2.write(jsonWriter, object.allowAnyOrder());
      jsonWriter.endObject();
    }
  }
}
