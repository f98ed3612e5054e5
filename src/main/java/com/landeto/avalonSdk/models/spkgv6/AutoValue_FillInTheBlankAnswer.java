/*
 * Concrete FillInTheBlankAnswer holding a "values" string list, a "response" string and a
 * "rationale" string list, with a Gson adapter. Two delegate adapters are fetched from the
 * supplied Gson on first use and cached in volatile fields. The List<String> adapter is shared by
 * values and rationale, and the String adapter serves response. Writing always emits all three
 * keys, using JSON null for missing ones. Reading skips unknown keys and null members, so absent
 * fields stay null.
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

final class AutoValue_FillInTheBlankAnswer extends $AutoValue_FillInTheBlankAnswer {

    AutoValue_FillInTheBlankAnswer(List<String> values, String response, List<String> rationale) {
        super(values, response, rationale);
    }

    static final class GsonTypeAdapter extends TypeAdapter<FillInTheBlankAnswer> {
        private final Gson gson;
        /**
         * Shared by values and rationale; whichever of the two is handled first fills the cache.
         */
        private volatile TypeAdapter<List<String>> stringListAdapter;
        /**
         * Used only for response.
         */
        private volatile TypeAdapter<String> stringAdapter;

        GsonTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void write(JsonWriter jsonWriter, FillInTheBlankAnswer object) throws IOException {
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }
            // The output order is fixed: values, then response, then rationale.
            jsonWriter.beginObject();
            jsonWriter.name("values");
            if (object.values() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<List<String>> stringListAdapter = this.stringListAdapter;
                if (stringListAdapter == null) {
                    // getParameterized builds List<String> at run time; the unchecked cast is
                    // covered by the method's SuppressWarnings annotation.
                    this.stringListAdapter = stringListAdapter =
                            (TypeAdapter<List<String>>) gson.getAdapter(
                                    TypeToken.getParameterized(List.class, String.class));
                }
                stringListAdapter.write(jsonWriter, object.values());
            }
            jsonWriter.name("response");
            if (object.response() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(jsonWriter, object.response());
            }
            jsonWriter.name("rationale");
            if (object.rationale() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<List<String>> stringListAdapter = this.stringListAdapter;
                if (stringListAdapter == null) {
                    this.stringListAdapter =
                            stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(
                                    TypeToken.getParameterized(List.class, String.class));
                }
                stringListAdapter.write(jsonWriter, object.rationale());
            }
            jsonWriter.endObject();
        }

        @SuppressWarnings("unchecked")
        @Override
        public FillInTheBlankAnswer read(JsonReader jsonReader) throws IOException {
            // A top-level JSON null yields a null answer instead of an error.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            List<String> values = null;
            String response = null;
            List<String> rationale = null;
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                // Null members are consumed and skipped, so {"response":null} and a missing
                // "response" give the same result.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                // {"values":["7","seven"],"response":"7","rationale":["a","b"],"hint":"x"} yields
                // values ["7","seven"], response "7" and rationale ["a","b"], with "hint" skipped.
                switch (_name) {
                    case "values": {
                        TypeAdapter<List<String>> stringListAdapter = this.stringListAdapter;
                        if (stringListAdapter == null) {
                            this.stringListAdapter = stringListAdapter =
                                    (TypeAdapter<List<String>>) gson.getAdapter(
                                            TypeToken.getParameterized(List.class,
                                            String.class));
                        }
                        values = stringListAdapter.read(jsonReader);
                        break;
                    }
                    case "response": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        response = stringAdapter.read(jsonReader);
                        break;
                    }
                    case "rationale": {
                        // Unlike Choice, rationale here is a list, so a plain JSON string under
                        // this key is handed to the list adapter, which throws instead of skipping
                        // it.
                        TypeAdapter<List<String>> stringListAdapter = this.stringListAdapter;
                        if (stringListAdapter == null) {
                            this.stringListAdapter = stringListAdapter =
                                    (TypeAdapter<List<String>>) gson.getAdapter(
                                            TypeToken.getParameterized(List.class,
                                            String.class));
                        }
                        rationale = stringListAdapter.read(jsonReader);
                        break;
                    }
                    default:
                        // Unknown keys are skipped with their whole value, nested arrays and
                        // objects included.
                        jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            // Fields whose keys never appeared stay null in the new object.
            return new AutoValue_FillInTheBlankAnswer(values, response, rationale);
        }

        @Override
        public String toString() {
            return "TypeAdapter(" + "FillInTheBlankAnswer" + ")";
        }
    }
}
