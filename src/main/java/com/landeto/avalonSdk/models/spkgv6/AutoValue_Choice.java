/*
 * Concrete Choice holding three strings, "key", "content" and "rationale", with a Gson adapter.
 * All three fields share one cached String adapter, which is fetched from the supplied Gson the
 * first time any of them is non-null. Writing always emits the three keys in a fixed order, using
 * JSON null for missing values. Reading accepts the keys in any order, skips unknown keys and null
 * members, and leaves unmatched fields null.
 */
package com.landeto.avalonSdk.models.spkgv6;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_Choice extends $AutoValue_Choice {

    AutoValue_Choice(String key, String content, String rationale) {
        super(key, content, rationale);
    }

    static final class GsonTypeAdapter extends TypeAdapter<Choice> {
        private final Gson gson;
        /**
         * One cache serves all three fields, since each of them is a String.
         */
        private volatile TypeAdapter<String> stringAdapter;

        GsonTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter jsonWriter, Choice object) throws IOException {
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }
            // The output order is always key, content, rationale, whatever order the object was
            // read in.
            jsonWriter.beginObject();
            jsonWriter.name("key");
            if (object.key() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(jsonWriter, object.key());
            }
            jsonWriter.name("content");
            if (object.content() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(jsonWriter, object.content());
            }
            jsonWriter.name("rationale");
            if (object.rationale() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(jsonWriter, object.rationale());
            }
            jsonWriter.endObject();
        }

        @Override
        public Choice read(JsonReader jsonReader) throws IOException {
            // A top-level JSON null yields a null Choice.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            String key = null;
            String content = null;
            String rationale = null;
            // Each case simply assigns its field, so a repeated key keeps its later value:
            // {"key":"A","key":"B"} gives key "B".
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                // A null member is consumed and skipped, leaving that field null.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                switch (_name) {
                    case "key": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        key = stringAdapter.read(jsonReader);
                        break;
                    }
                    case "content": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        content = stringAdapter.read(jsonReader);
                        break;
                    }
                    case "rationale": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        rationale = stringAdapter.read(jsonReader);
                        break;
                    }
                    default:
                        // Any other key's value is skipped whole.
                        jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            // {"content":"Paris","key":"B","rationale":"Capital"} yields key "B", content "Paris"
            // and rationale "Capital".
            return new AutoValue_Choice(key, content, rationale);
        }

        @Override
        public String toString() {
            // Names the adapter's target type when it is printed or logged.
            return "TypeAdapter(" + "Choice" + ")";
        }
    }
}
