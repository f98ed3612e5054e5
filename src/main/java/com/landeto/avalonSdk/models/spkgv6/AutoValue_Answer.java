/*
 * Concrete Answer holding a "prompt" string and a "choices" string list, with a Gson TypeAdapter
 * that writes and reads it as a JSON object. Delegate adapters are fetched from the supplied Gson
 * on first use and cached in volatile fields. Writing always emits both keys, using JSON null for
 * absent values. Reading ignores unknown keys and null members, leaving those fields null.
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

final class AutoValue_Answer extends $AutoValue_Answer {

    AutoValue_Answer(String prompt, List<String> choices) {
        super(prompt, choices);
    }

    static final class GsonTypeAdapter extends TypeAdapter<Answer> {
        private final Gson gson;
        /**
         * Lazily filled caches; if two threads race, the adapter may be fetched twice, and the
         * last write stays.
         */
        private volatile TypeAdapter<String> stringAdapter;
        private volatile TypeAdapter<List<String>> stringListAdapter;

        GsonTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void write(JsonWriter jsonWriter, Answer object) throws IOException {
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name("prompt");
            if (object.prompt() == null) {
                jsonWriter.nullValue();
            } else {
                // The field is read once into a local so the null check and the use see the same
                // adapter; the chained assignment fills the cache and the local together.
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(jsonWriter, object.prompt());
            }
            jsonWriter.name("choices");
            if (object.choices() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<List<String>> stringListAdapter = this.stringListAdapter;
                if (stringListAdapter == null) {
                    // getParameterized builds List<String> at run time; the cast is unchecked,
                    // which is why the method carries the SuppressWarnings annotation.
                    this.stringListAdapter = stringListAdapter =
                                    (TypeAdapter<List<String>>) gson.getAdapter(
                                            TypeToken.getParameterized(List.class,
                                                                      String.class));
                }
                stringListAdapter.write(jsonWriter, object.choices());
            }
            jsonWriter.endObject();
        }

        @SuppressWarnings("unchecked")
        @Override
        public Answer read(JsonReader jsonReader) throws IOException {
            // A top-level JSON null yields a null Answer instead of an error.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            String prompt = null;
            List<String> choices = null;
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                // Null members are consumed and skipped, so {"prompt":null} leaves prompt null,
                // exactly as if the key were absent.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                switch (_name) {
                    case "prompt": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        prompt = stringAdapter.read(jsonReader);
                        break;
                    }
                    case "choices": {
                        TypeAdapter<List<String>> stringListAdapter = this.stringListAdapter;
                        if (stringListAdapter == null) {
                            this.stringListAdapter = stringListAdapter =
                                            (TypeAdapter<List<String>>) gson.getAdapter(
                                                    TypeToken.getParameterized(List.class,
                                                                              String.class));
                        }
                        choices = stringListAdapter.read(jsonReader);
                        break;
                    }
                    default:
                        // Unknown keys are skipped whole, nested values included.
                        jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            // For example, {"prompt":"2+2?","choices":["3","4"],"extra":1} yields prompt "2+2?"
            // and choices ["3","4"], with "extra" dropped.
            return new AutoValue_Answer(prompt, choices);
        }

        @Override
        public String toString() {
            return "TypeAdapter(" + "Answer" + ")";
        }
    }
}
