/*
 * Converts ordering assessment data between JSON and an immutable value object holding a prompt,
 * answer strings, ordering choices, an integer key, distractor strings and a flag. The concrete
 * subclass only passes six values to its generated superclass; the nested Gson adapter builds it
 * from a JSON object and writes it back as one. Reading tolerates any key order, unknown keys and
 * explicit nulls, leaving defaults for absent values, and ends in one constructor call. Writing
 * always emits the six keys in a fixed order. Delegate adapters are fetched from Gson on first
 * need and cached in fields shared by both directions.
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
 * Stores nothing of its own; the superclass supplies fields and accessors, and read instantiates
 * this class.
 */
final class AutoValue_OrderingAssessmentData extends $AutoValue_OrderingAssessmentData {

  /**
   * The order prompt, answers, choices, nextKey, distractors, showDistractors must match both the
   * superclass and the call at the end of read.
   */
  AutoValue_OrderingAssessmentData(
      final String prompt,
      final List<String> answers,
      final List<OrderingChoice> choices,
      final int nextKey,
      final List<String> distractors,
      final boolean showDistractors) {
    super(prompt, answers, choices, nextKey, distractors, showDistractors);
  }

  /**
   * Uses the Gson it was constructed with to resolve delegates, so adapters registered there for
   * OrderingChoice or primitives are honoured.
   */
  static final class GsonTypeAdapter extends TypeAdapter<OrderingAssessmentData> {
    private final Gson gson;
    private volatile TypeAdapter<String> string_adapter;
    private volatile TypeAdapter<List<String>> list__string_adapter;
    private volatile TypeAdapter<List<OrderingChoice>> list__orderingChoice_adapter;
    /**
     * Integer and Boolean adapters are boxed-type adapters; their results are unboxed into the int
     * and boolean fields.
     */
    private volatile TypeAdapter<Integer> int__adapter;
    private volatile TypeAdapter<Boolean> boolean__adapter;

    GsonTypeAdapter(final Gson gson) {
      this.gson = gson;
    }

    @Override
    public String toString() {
      // Returns the fixed text TypeAdapter(OrderingAssessmentData).
      return new StringBuilder("TypeAdapter(").append("OrderingAssessmentData").append(")")
          .toString();
    }

    @Override
    public OrderingAssessmentData read(final JsonReader jsonReader) throws IOException {
      // A top-level null consumes the token and returns null.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      String prompt = null;
      List<String> answers = null;
      List<OrderingChoice> choices = null;
      // nextKey falls back to 0 and showDistractors to false when their keys are missing, so {}
      // gives nextKey 0, not an error.
      int nextKey = 0;
      List<String> distractors = null;
      boolean showDistractors = false;
      // Members are read in input order, each once; a repeated key replaces the earlier value.
      while (jsonReader.hasNext()) {
        final String _name = jsonReader.nextName();
        // Explicit JSON nulls are skipped, leaving the default, so a null nextKey reads as 0
        // instead of failing the unboxing below.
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
          case "answers":
            {
              // answers and distractors share this List<String> cache, so the first of them to be
              // read fills it.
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
          case "choices":
            {
              TypeAdapter<List<OrderingChoice>> list__orderingChoice_adapter =
                  this.list__orderingChoice_adapter;
              if (list__orderingChoice_adapter == null) {
                // The raw cast turns the wildcard adapter from getAdapter into the
                // List<OrderingChoice> form; each array item is read by Gson's OrderingChoice
                // adapter.
                list__orderingChoice_adapter =
                    (TypeAdapter)
                        gson.getAdapter(
                            TypeToken.getParameterized(
                                List.class,
                                OrderingChoice.class));
                this.list__orderingChoice_adapter = list__orderingChoice_adapter;
              }
              choices = list__orderingChoice_adapter.read(jsonReader);
              break;
            }
          case "nextKey":
            {
              TypeAdapter<Integer> int__adapter = this.int__adapter;
              if (int__adapter == null) {
                int__adapter = gson.getAdapter(Integer.class);
                this.int__adapter = int__adapter;
              }
              // Gson's Integer adapter rejects values that are not whole numbers within int range,
              // so 2.5 or 3000000000 throws a JsonSyntaxException rather than being truncated.
              nextKey = int__adapter.read(jsonReader);
              break;
            }
          case "distractors":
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
              // Reuses the list adapter possibly cached for answers; an empty array yields an
              // empty list, unlike a missing key, which yields null.
              distractors = list__string_adapter.read(jsonReader);
              break;
            }
          case "showDistractors":
            {
              TypeAdapter<Boolean> boolean__adapter = this.boolean__adapter;
              if (boolean__adapter == null) {
                boolean__adapter = gson.getAdapter(Boolean.class);
                this.boolean__adapter = boolean__adapter;
              }
              // Unboxing is reachable only for non-null tokens because nulls were skipped above.
              showDistractors = boolean__adapter.read(jsonReader);
              break;
            }
          default:
            {
              // Unrecognised keys and their nested values are discarded and do not come back on
              // write.
              jsonReader.skipValue();
            }
        }
      }
      // Consumes the closing brace so the caller's reader continues after this object.
      jsonReader.endObject();
      // Absent keys reach the constructor as null, 0 or false.
      return new AutoValue_OrderingAssessmentData(
          prompt, answers, choices, nextKey, distractors, showDistractors);
    }

    /**
     * Emits prompt, answers, choices, nextKey, distractors and showDistractors in that order,
     * independent of input key order.
     */
    @Override
    public void write(final JsonWriter jsonWriter, final OrderingAssessmentData object)
        throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      // A null object has already produced a bare JSON null above; from here an object is always
      // written.
      jsonWriter.beginObject();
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
      // Null lists are written as name plus nullValue; the JsonWriter keeps or drops that pair
      // according to its serializeNulls setting.
      jsonWriter.name("answers");
      if (object.answers() == null) {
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
        list__string_adapter.write(jsonWriter, object.answers());
      }
      jsonWriter.name("choices");
      if (object.choices() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<List<OrderingChoice>> list__orderingChoice_adapter =
            this.list__orderingChoice_adapter;
        if (list__orderingChoice_adapter == null) {
          // The fully qualified OrderingChoice here is the same class read uses by simple name, so
          // both directions share one cached adapter.
          list__orderingChoice_adapter =
              (TypeAdapter)
                  gson.getAdapter(
                      TypeToken.getParameterized(
                          List.class,
                          com.landeto.avalonSdk.models.spkgv6.OrderingChoice.class));
          this.list__orderingChoice_adapter = list__orderingChoice_adapter;
        }
        list__orderingChoice_adapter.write(jsonWriter, object.choices());
      }
      jsonWriter.name("nextKey");
      TypeAdapter<Integer> int__adapter = this.int__adapter;
      if (int__adapter == null) {
        int__adapter = gson.getAdapter(Integer.class);
        this.int__adapter = int__adapter;
      }
      // nextKey is a primitive, so it is always written; 0 appears as 0, not omitted.
      int__adapter.write(jsonWriter, object.nextKey());
      jsonWriter.name("distractors");
      if (object.distractors() == null) {
        jsonWriter.nullValue();
      } else {
        // Uses the same List<String> cache as answers, looked up under a field-specific local
        // name.
        TypeAdapter<List<String>> distractors_adapter = this.list__string_adapter;
        if (distractors_adapter == null) {
          distractors_adapter =
              (TypeAdapter)
                  gson.getAdapter(
                      TypeToken.getParameterized(
                          List.class, String.class));
          this.list__string_adapter = distractors_adapter;
        }
        distractors_adapter.write(jsonWriter, object.distractors());
      }
      // showDistractors is always written, false included, since the accessor returns a primitive.
      jsonWriter.name("showDistractors");
      TypeAdapter<Boolean> showDistractors_adapter = this.boolean__adapter;
      if (showDistractors_adapter == null) {
        showDistractors_adapter = gson.getAdapter(Boolean.class);
        this.boolean__adapter = showDistractors_adapter;
      }
      showDistractors_adapter.write(jsonWriter, object.showDistractors());
      // Closes the object opened above once all six keys are written.
      jsonWriter.endObject();
    }
  }
}
