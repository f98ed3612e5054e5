/*
 * Serializes and parses a reference-count table row as a JSON object with an "entityId" string and
 * a "refCount" integer, using Gson's streaming reader and writer. The concrete row class only
 * forwards its two values to its superclass constructor, and the nested adapter builds instances
 * of it when reading. The adapter looks up Gson's own String and Integer adapters on first use and
 * keeps them in fields that write and read both use.
 */
package com.landeto.avalonSdk.models.ownershipTable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_ReferenceCountTable_TableRow extends $AutoValue_ReferenceCountTable_TableRow {

    public AutoValue_ReferenceCountTable_TableRow(String entityId, int refCount) {
        super(entityId, refCount);
    }

    public static final class GsonTypeAdapter extends TypeAdapter<ReferenceCountTable.TableRow> {

        private final Gson gson;
        /**
         * Filled lazily by whichever of write or read needs it first; volatile so other threads
         * see the stored adapter, and a race at worst fetches it from Gson twice.
         */
        private volatile TypeAdapter<String> stringAdapter;
        private volatile TypeAdapter<Integer> intAdapter;

        public GsonTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter jsonWriter, ReferenceCountTable.TableRow object) throws IOException {
            // A null row is written as JSON null rather than as an empty object.
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name("entityId");
            if (object.entityId() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<String> stringAdapter = this.stringAdapter;
                if (stringAdapter == null) {
                    stringAdapter = this.gson.getAdapter(String.class);
                    this.stringAdapter = stringAdapter;
                }
                stringAdapter.write(jsonWriter, object.entityId());
            }
            jsonWriter.name("refCount");
            // refCount is a primitive int, so unlike entityId it has no null branch; a row ("a1",
            // 3) is written as {"entityId":"a1","refCount":3}.
            TypeAdapter<Integer> intAdapter = this.intAdapter;
            if (intAdapter == null) {
                intAdapter = this.gson.getAdapter(Integer.class);
                this.intAdapter = intAdapter;
            }
            intAdapter.write(jsonWriter, object.refCount());
            jsonWriter.endObject();
        }

        @Override
        public ReferenceCountTable.TableRow read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            String entityId = null;
            // These defaults stand if a key is missing or holds JSON null: {"entityId":"a1"}
            // yields refCount 0, and {} yields a null entityId.
            int refCount = 0;
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                // Null values are consumed here so the reader stays positioned on the next name.
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                } else {
                    name.getClass();
                    switch (name) {
                        case "refCount":
                            TypeAdapter<Integer> intAdapter = this.intAdapter;
                            if (intAdapter == null) {
                                intAdapter = this.gson.getAdapter(Integer.class);
                                this.intAdapter = intAdapter;
                            }
                            refCount = intAdapter.read(jsonReader);
                            break;
                        case "entityId":
                            TypeAdapter<String> stringAdapter = this.stringAdapter;
                            if (stringAdapter == null) {
                                stringAdapter = this.gson.getAdapter(String.class);
                                this.stringAdapter = stringAdapter;
                            }
                            entityId = stringAdapter.read(jsonReader);
                            break;
                        // Unknown keys are skipped whole, nested values included, so extra fields
                        // do not stop parsing.
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }
            }
            jsonReader.endObject();
            return new AutoValue_ReferenceCountTable_TableRow(entityId, refCount);
        }

        @Override
        public String toString() {
            return "TypeAdapter(ReferenceCountTable.TableRow)";
        }
    }
}
