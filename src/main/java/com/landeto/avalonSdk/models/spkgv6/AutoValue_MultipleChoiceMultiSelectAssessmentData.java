/*
 * Converts multi-select multiple-choice assessment data between JSON and an immutable value
 * object. The concrete class only forwards its seven constructor arguments to the generated
 * superclass, and the nested Gson adapter streams that value in and out field by field. Reading
 * accepts keys in any order, ignores unknown ones and leaves any missing or null field at its
 * default, then builds the value with one constructor call. Writing emits all seven keys in a
 * fixed order. Per-type delegate adapters are fetched from the owning Gson on first use and cached
 * in fields shared by read and write.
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
 * Declares no state of its own; fields and accessors come from the superclass, and the adapter's
 * read builds instances of this type.
 */
final class AutoValue_MultipleChoiceMultiSelectAssessmentData extends $AutoValue_MultipleChoiceMultiSelectAssessmentData {

  /**
   * Argument order must match both the superclass constructor and the call at the end of read,
   * which passes null for prompt, choices, maxChoices, audioSettings and answers whenever their
   * keys were absent or null in the JSON.
   */
  AutoValue_MultipleChoiceMultiSelectAssessmentData(
      final String prompt,
      final boolean random,
      final List<Choice> choices,
      final String maxChoices,
      final List<String> audioSettings,
      final boolean metaBeforeChoices,
      final List<String> answers) {
    super(prompt, random, choices, maxChoices, audioSettings, metaBeforeChoices, answers);
  }

  /**
   * Bound to the Gson passed to the constructor, whose configuration decides how the nested
   * strings, booleans and Choice lists are converted.
   */
  static final class GsonTypeAdapter extends TypeAdapter<MultipleChoiceMultiSelectAssessmentData> {
    private final Gson gson;
    /**
     * Each delegate stays null until first needed. The volatile field lets a reference set by one
     * thread be seen by others; if two threads race, each fetches an adapter from Gson and the
     * last assignment stays.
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
      // Yields the fixed text TypeAdapter(MultipleChoiceMultiSelectAssessmentData), independent of
      // the Gson or of which delegates are cached.
      return new StringBuilder("TypeAdapter(")
          .append("MultipleChoiceMultiSelectAssessmentData")
          .append(")")
          .toString();
    }

    @Override
    public MultipleChoiceMultiSelectAssessmentData read(final JsonReader jsonReader)
        throws IOException {
      // A top-level JSON null is consumed and mapped to a null result rather than an object, so
      // callers of read must handle null.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      // Defaults for keys that never appear: null for references and false for both flags, so {}
      // yields a value with every reference null and random false.
      String prompt = null;
      boolean random = false;
      List<Choice> choices = null;
      String maxChoices = null;
      List<String> audioSettings = null;
      boolean metaBeforeChoices = false;
      List<String> answers = null;
      // Keys are matched in whatever order they arrive; a repeated key is read again and its later
      // value overwrites the earlier one.
      while (jsonReader.hasNext()) {
        final String _name = jsonReader.nextName();
        // A property whose value is JSON null is consumed and skipped, leaving the default in
        // place; this also keeps a null from reaching the Boolean unboxing in the flag cases.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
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
              // The Boolean is unboxed into the primitive. Gson's Boolean adapter also parses a
              // quoted string, so "TRUE" gives true and any other text gives false.
              random = boolean__adapter.read(jsonReader);
              break;
            }
          case "choices":
            {
              TypeAdapter<List<Choice>> list__choice_adapter = this.list__choice_adapter;
              if (list__choice_adapter == null) {
                // getAdapter with a runtime-built TypeToken returns a wildcard-typed adapter,
                // hence the raw cast. The Choice element type is what makes Gson apply the Choice
                // adapter to each array item.
                list__choice_adapter =
                    (TypeAdapter)
                        gson.getAdapter(
                            TypeToken.getParameterized(
                                List.class,
                                com.landeto.avalonSdk.models.spkgv6.Choice.class));
                this.list__choice_adapter = list__choice_adapter;
              }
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
              // maxChoices is kept as text: Gson's String adapter reads a JSON number such as 3 as
              // "3", and write later emits it as the quoted string "3".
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
          case "answers":
            {
              // answers shares the List<String> adapter field with audioSettings, so whichever of
              // the two keys is met first fills the cache for both.
              TypeAdapter<List<String>> list__string_adapter = this.list__string_adapter;
              if (list__string_adapter == null) {
                list__string_adapter =
                    (TypeAdapter)
                        gson.getAdapter(
                            TypeToken.getParameterized(
                                List.class, String.class));
                this.list__string_adapter = list__string_adapter;
              }
              answers = list__string_adapter.read(jsonReader);
              break;
            }
          // Unknown keys are skipped whole, including nested objects or arrays, so extra input
          // fields cause no error and are lost on a later write.
          default:
            {
              jsonReader.skipValue();
            }
        }
      }
      // Consumes the closing brace left after the loop, leaving the reader just past this object
      // for the caller.
      jsonReader.endObject();
      return new AutoValue_MultipleChoiceMultiSelectAssessmentData(
          prompt, random, choices, maxChoices, audioSettings, metaBeforeChoices, answers);
    }

    /**
     * Key order in the output is fixed (prompt, random, choices, maxChoices, audioSettings,
     * metaBeforeChoices, answers) whatever order the input used.
     */
    @Override
    public void write(
        final JsonWriter jsonWriter,
        final MultipleChoiceMultiSelectAssessmentData object)
        throws IOException {
      // A null object becomes a bare JSON null, the counterpart of the null handling in read.
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      // The name is written before the null check, so a null reference becomes name plus
      // nullValue; whether that pair appears in the output depends on the JsonWriter's
      // serializeNulls setting.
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
      // random and metaBeforeChoices are primitives, so they are always written, with false
      // written explicitly rather than omitted.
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
      // Reuses the Boolean adapter field that random filled just above, so this lookup normally
      // finds it already cached.
      TypeAdapter<Boolean> metaBeforeChoices_adapter = this.boolean__adapter;
      if (metaBeforeChoices_adapter == null) {
        metaBeforeChoices_adapter = gson.getAdapter(Boolean.class);
        this.boolean__adapter = metaBeforeChoices_adapter;
      }
      metaBeforeChoices_adapter.write(jsonWriter, object.metaBeforeChoices());
      jsonWriter.name("answers");
      if (object.answers() == null) {
        jsonWriter.nullValue();
      } else {
        // A null answers list is written as null, and read skips a null, so after a round trip it
        // comes back null rather than empty.
        TypeAdapter<List<String>> answers_adapter = this.list__string_adapter;
        if (answers_adapter == null) {
          answers_adapter =
              (TypeAdapter)
                  gson.getAdapter(
                      TypeToken.getParameterized(
                          List.class, String.class));
          this.list__string_adapter = answers_adapter;
        }
        answers_adapter.write(jsonWriter, object.answers());
      }
      // Closes the object opened above; each key has been written by now, whether its value was
      // null or not.
      jsonWriter.endObject();
    }
  }
}
