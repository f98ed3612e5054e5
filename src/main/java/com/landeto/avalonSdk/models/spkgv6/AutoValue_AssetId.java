/*
 * Concrete AssetId with a Gson adapter that maps it to and from {"id": ...}. The String adapter is
 * fetched from the supplied Gson on first use and cached. A null object or a null id is written as
 * JSON null. Reading turns a JSON null into null and skips other keys and null members.
 */
package com.landeto.avalonSdk.models.spkgv6;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_AssetId extends $AutoValue_AssetId {

    AutoValue_AssetId(String id) {
        super(id);
    }

    static final class GsonTypeAdapter extends TypeAdapter<AssetId> {
        private final Gson gson;
        /**
         * Volatile cache, filled the first time an id is written or read.
         */
        private volatile TypeAdapter<String> stringAdapter;

        GsonTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter jsonWriter, AssetId object) throws IOException {
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name("id");
            if (object.id() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                }
                stringAdapter.write(jsonWriter, object.id());
            }
            jsonWriter.endObject();
        }

        @Override
        public AssetId read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            String id = null;
            // The loop consumes every member, so the stream sits at the closing brace when
            // endObject runs.
            while (jsonReader.hasNext()) {
                String _name = jsonReader.nextName();
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                    continue;
                }
                switch (_name) {
                    case "id": {
                        TypeAdapter<String> stringAdapter = this.stringAdapter;
                        if (stringAdapter == null) {
                            this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
                        }
                        id = stringAdapter.read(jsonReader);
                        break;
                    }
                    default:
                        jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            // {"id":"a1","size":3} yields id "a1"; both {} and {"id":null} yield an AssetId whose
            // id is null.
            return new AutoValue_AssetId(id);
        }

        @Override
        public String toString() {
            return "TypeAdapter(" + "AssetId" + ")";
        }
    }
}
