/*
 * Serializes and parses a set of reference-count table rows as a JSON object whose single "rows"
 * key holds an array, handing each element to whatever adapter Gson supplies for the row type. The
 * concrete class only passes the list to its superclass constructor. One lazily fetched list
 * adapter field is shared by write and read.
 */
package com.landeto.avalonSdk.models.ownershipTable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

final class AutoValue_ReferenceCountTable_TableRowSet extends $AutoValue_ReferenceCountTable_TableRowSet {

    public AutoValue_ReferenceCountTable_TableRowSet(List<ReferenceCountTable.TableRow> rows) {
        super(rows);
    }

    public static final class GsonTypeAdapter extends TypeAdapter<ReferenceCountTable.TableRowSet> {

        private final Gson gson;
        /**
         * Cached on first use; volatile so the stored reference is visible across threads.
         */
        private volatile TypeAdapter<List<ReferenceCountTable.TableRow>> tableRowListAdapter;

        public GsonTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter jsonWriter, ReferenceCountTable.TableRowSet object) throws IOException {
            if (object == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.beginObject();
            jsonWriter.name("rows");
            // A null list is written as "rows": null, so the key is still present in the output.
            if (object.rows() == null) {
                jsonWriter.nullValue();
            } else {
                TypeAdapter<List<ReferenceCountTable.TableRow>> tableRowListAdapter = this.tableRowListAdapter;
                if (tableRowListAdapter == null) {
                    // TypeToken.getParameterized builds the full List<TableRow> type, which a
                    // plain class literal cannot express because of erasure, so Gson picks an
                    // adapter that knows the element type.
                    tableRowListAdapter = this.gson.getAdapter((TypeToken<List<ReferenceCountTable.TableRow>>) TypeToken.getParameterized(List.class, ReferenceCountTable.TableRow.class));
                    this.tableRowListAdapter = tableRowListAdapter;
                }
                tableRowListAdapter.write(jsonWriter, object.rows());
            }
            jsonWriter.endObject();
        }

        @Override
        public ReferenceCountTable.TableRowSet read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }
            jsonReader.beginObject();
            // Stays null when "rows" is absent or JSON null, so the built set can carry a null
            // list; {"rows":[]} instead gives an empty list.
            List<ReferenceCountTable.TableRow> rows = null;
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull();
                } else {
                    name.getClass();
                    if (name.equals("rows")) {
                        TypeAdapter<List<ReferenceCountTable.TableRow>> tableRowListAdapter = this.tableRowListAdapter;
                        if (tableRowListAdapter == null) {
                            tableRowListAdapter = this.gson.getAdapter((TypeToken<List<ReferenceCountTable.TableRow>>) TypeToken.getParameterized(List.class, ReferenceCountTable.TableRow.class));
                            this.tableRowListAdapter = tableRowListAdapter;
                        }
                        rows = tableRowListAdapter.read(jsonReader);
                    } else {
                        // Any other key's value is skipped whole so the reader advances past it.
                        jsonReader.skipValue();
                    }
                }
            }
            jsonReader.endObject();
            return new AutoValue_ReferenceCountTable_TableRowSet(rows);
        }

        @Override
        public String toString() {
            return "TypeAdapter(ReferenceCountTable.TableRowSet)";
        }
    }
}
