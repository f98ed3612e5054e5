/*
 * Converts MatchingAssessmentData to and from a JSON object with eight named fields, using Gson's
 * streaming API. The outer class passes its constructor arguments unchanged to its superclass. The
 * nested GsonTypeAdapter does the conversion: read accepts keys in any order and collects values
 * into locals before constructing one instance, and write emits every key in a fixed order. Both
 * methods share six volatile adapter fields, each filled from the Gson instance on first use.
 * String and Boolean adapters are reused across several fields, so prompt and maxChoices share
 * one, and randomize and metaBeforeChoices share the other.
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
 * Concrete type produced by read; it adds no fields and hands every argument, nulls included, to
 * the superclass constructor.
 */
final class AutoValue_MatchingAssessmentData extends $AutoValue_MatchingAssessmentData {
  AutoValue_MatchingAssessmentData(
      String prompt,
      List<Answer> answers,
      List<Choice> choices,
      List<Prompt> prompts,
      boolean randomize,
      String maxChoices,
      List<String> audioSettings,
      boolean metaBeforeChoices) {
    super(prompt, answers, choices, prompts, randomize, maxChoices, audioSettings, metaBeforeChoices);
  }

  /**
   * Six cache fields back eight JSON keys because the String and Boolean adapters each serve two
   * keys.
   */
  static final class GsonTypeAdapter extends TypeAdapter<MatchingAssessmentData> {
    private final Gson gson;
    private volatile TypeAdapter<String> string_adapter;
    private volatile TypeAdapter<List<Answer>> list__answer_adapter;
    private volatile TypeAdapter<List<Choice>> list__choice_adapter;
    private volatile TypeAdapter<List<Prompt>> list__prompt_adapter;
    private volatile TypeAdapter<Boolean> boolean__adapter;
    private volatile TypeAdapter<List<String>> list__string_adapter;

    /**
     * The stored Gson is used only for adapter lookups, so a null one fails only when the first
     * adapter is fetched.
     */
    GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public String toString() {
      return "TypeAdapter(" + "MatchingAssessmentData" + ")";
    }

    @Override
    @SuppressWarnings("unchecked")
    public MatchingAssessmentData read(JsonReader jsonReader) throws IOException {
      // A JSON null at the top level returns null instead of an object with default fields.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Locals are declared in a different order from the constructor parameters; the call at the
      // end reorders them, so a new field must be added to both places in matching position.
      String prompt_ = null;
      List<Answer> answers_ = null;
      List<Choice> choices_ = null;
      List<Prompt> prompts_ = null;
      String maxChoices_ = null;
      List<String> audioSettings_ = null;
      // Absent keys and keys with null values both leave these defaults, so {"randomize":true}
      // gives null for every list and string and false for metaBeforeChoices.
      boolean randomize_ = false;
      boolean metaBeforeChoices_ = false;
      // Keys are matched by exact name in any order, and a repeated key keeps its last value.
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Skipping nulls here stops the Boolean adapter from yielding null, which would throw when
        // unboxed into randomize_ or metaBeforeChoices_.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "prompt": {
            // Copying the volatile field into a local means a single read of it per use, and the
            // fetch and store happen only while it is still null.
            TypeAdapter<String> string_adapter = this.string_adapter;
            if (string_adapter == null) {
              string_adapter = gson.getAdapter(String.class);
              this.string_adapter = string_adapter;
            }
            prompt_ = string_adapter.read(jsonReader);
            break;
          }
          case "answers": {
            TypeAdapter<List<Answer>> list__answer_adapter = this.list__answer_adapter;
            if (list__answer_adapter == null) {
              // The List<Answer> type is built at runtime with getParameterized so that each
              // element is read by the Answer adapter; the cast is unchecked, which the
              // method-level suppression covers.
              list__answer_adapter = (TypeAdapter<List<Answer>>) gson.getAdapter(TypeToken.getParameterized(List.class, Answer.class));
              this.list__answer_adapter = list__answer_adapter;
            }
            answers_ = list__answer_adapter.read(jsonReader);
            break;
          }
          case "choices": {
            TypeAdapter<List<Choice>> list__choice_adapter = this.list__choice_adapter;
            if (list__choice_adapter == null) {
              list__choice_adapter = (TypeAdapter<List<Choice>>) gson.getAdapter(TypeToken.getParameterized(List.class, Choice.class));
              this.list__choice_adapter = list__choice_adapter;
            }
            choices_ = list__choice_adapter.read(jsonReader);
            break;
          }
          case "prompts": {
            TypeAdapter<List<Prompt>> list__prompt_adapter = this.list__prompt_adapter;
            if (list__prompt_adapter == null) {
              list__prompt_adapter = (TypeAdapter<List<Prompt>>) gson.getAdapter(TypeToken.getParameterized(List.class, Prompt.class));
              this.list__prompt_adapter = list__prompt_adapter;
            }
            prompts_ = list__prompt_adapter.read(jsonReader);
            break;
          }
          case "randomize": {
            TypeAdapter<Boolean> boolean__adapter = this.boolean__adapter;
            if (boolean__adapter == null) {
              boolean__adapter = gson.getAdapter(Boolean.class);
              this.boolean__adapter = boolean__adapter;
            }
            randomize_ = boolean__adapter.read(jsonReader);
            break;
          }
          // maxChoices is read as a String; Gson's String adapter also accepts a bare JSON number,
          // so 3 becomes "3", and write later emits it quoted as "3".
          case "maxChoices": {
            TypeAdapter<String> string_adapter = this.string_adapter;
            if (string_adapter == null) {
              string_adapter = gson.getAdapter(String.class);
              this.string_adapter = string_adapter;
            }
            maxChoices_ = string_adapter.read(jsonReader);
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
          case "metaBeforeChoices": {
            TypeAdapter<Boolean> boolean__adapter = this.boolean__adapter;
            if (boolean__adapter == null) {
              boolean__adapter = gson.getAdapter(Boolean.class);
              this.boolean__adapter = boolean__adapter;
            }
            metaBeforeChoices_ = boolean__adapter.read(jsonReader);
            break;
          }
          // Unrecognised keys are skipped along with their whole nested value, so extra input
          // fields are ignored.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_MatchingAssessmentData(prompt_, answers_, choices_, prompts_, randomize_, maxChoices_, audioSettings_, metaBeforeChoices_);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(JsonWriter jsonWriter, MatchingAssessmentData object) throws IOException {
      // A null object is written as a single JSON null, matching what read accepts.
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("prompt");
      // A null reference field is written as an explicit JSON null instead of being omitted, and
      // read maps it back to null.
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
        TypeAdapter<List<Answer>> list__answer_adapter = this.list__answer_adapter;
        if (list__answer_adapter == null) {
          list__answer_adapter = (TypeAdapter<List<Answer>>) gson.getAdapter(TypeToken.getParameterized(List.class, Answer.class));
          this.list__answer_adapter = list__answer_adapter;
        }
        list__answer_adapter.write(jsonWriter, object.answers());
      }
      jsonWriter.name("choices");
      if (object.choices() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<List<Choice>> list__choice_adapter = this.list__choice_adapter;
        if (list__choice_adapter == null) {
          list__choice_adapter = (TypeAdapter<List<Choice>>) gson.getAdapter(TypeToken.getParameterized(List.class, Choice.class));
          this.list__choice_adapter = list__choice_adapter;
        }
        list__choice_adapter.write(jsonWriter, object.choices());
      }
      jsonWriter.name("prompts");
      if (object.prompts() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<List<Prompt>> list__prompt_adapter = this.list__prompt_adapter;
        if (list__prompt_adapter == null) {
          list__prompt_adapter = (TypeAdapter<List<Prompt>>) gson.getAdapter(TypeToken.getParameterized(List.class, Prompt.class));
          this.list__prompt_adapter = list__prompt_adapter;
        }
        list__prompt_adapter.write(jsonWriter, object.prompts());
      }
      // randomize is a primitive, so it is always written without a null check; false written here
      // reads back the same as a missing key.
      jsonWriter.name("randomize");
      TypeAdapter<Boolean> boolean__adapter = this.boolean__adapter;
      if (boolean__adapter == null) {
        boolean__adapter = gson.getAdapter(Boolean.class);
        this.boolean__adapter = boolean__adapter;
      }
      boolean__adapter.write(jsonWriter, object.randomize());
      jsonWriter.name("maxChoices");
      if (object.maxChoices() == null) {
        jsonWriter.nullValue();
      } else {
        // This is a second local for the same shared String field that prompt filled above, so
        // normally no new fetch happens here.
        TypeAdapter<String> string_adapter1 = this.string_adapter;
        if (string_adapter1 == null) {
          string_adapter1 = gson.getAdapter(String.class);
          this.string_adapter = string_adapter1;
        }
        string_adapter1.write(jsonWriter, object.maxChoices());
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
      // metaBeforeChoices re-reads the shared Boolean field that randomize may already have
      // filled.
      jsonWriter.name("metaBeforeChoices");
      TypeAdapter<Boolean> boolean__adapter1 = this.boolean__adapter;
      if (boolean__adapter1 == null) {
        boolean__adapter1 = gson.getAdapter(Boolean.class);
        this.boolean__adapter = boolean__adapter1;
      }
      boolean__adapter1.write(jsonWriter, object.metaBeforeChoices());
      jsonWriter.endObject();
    }
  }
}
