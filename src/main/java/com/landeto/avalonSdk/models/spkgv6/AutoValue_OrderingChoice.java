/*
 * Holds an OrderingChoice as a key string and a text string, and converts it to and from a JSON
 * object with "key" and "text" members through Gson. The constructor hands both strings to the
 * $AutoValue_OrderingChoice superclass. The nested adapter looks up Gson's String adapter on first
 * use and keeps it in one field that read and write share. Reading tolerates unknown members and
 * explicit nulls, while writing emits both members, key first and then text.
 */
package com.landeto.avalonSdk.models.spkgv6;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@SuppressWarnings({"deprecation", "ModifiedButNotUsed"})
final class AutoValue_OrderingChoice extends $AutoValue_OrderingChoice {

  AutoValue_OrderingChoice(
      String key,
      String text) {
    super(key, text);
  }

  @SuppressWarnings("deprecation")
  static final class GsonTypeAdapter extends TypeAdapter<OrderingChoice> {

    private final Gson gson;
    /**
     * Filled on first use by read or write and reused after that; volatile so that other threads
     * see the stored reference.
     */
    private volatile TypeAdapter<String> stringAdapter;
    GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    public String toString() {
      return "TypeAdapter(" + "OrderingChoice" + ")";
    }

    @Override public OrderingChoice read(JsonReader jsonReader) throws IOException {
      // A top-level JSON null yields a null OrderingChoice rather than an object with null fields.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      String key = null;
      String text = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A member whose value is null is consumed and skipped, so its field keeps its initial
        // null, the same as if the member were absent.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "key":
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            key = stringAdapter.read(jsonReader);
            break;
          case "text":
            TypeAdapter<String> stringAdapter1 = this.stringAdapter;
            if (stringAdapter1 == null) {
              this.stringAdapter = stringAdapter1 = gson.getAdapter(String.class);
            }
            text = stringAdapter1.read(jsonReader);
            break;
          // Unknown members are skipped, so extra fields in the input do not make parsing fail.
          default:
            jsonReader.skipValue();
        }
      }
      jsonReader.endObject();
      return new AutoValue_OrderingChoice(key, text);
    }

    @Override public void write(JsonWriter jsonWriter, OrderingChoice object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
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
      jsonWriter.name("text");
      if (object.text() == null) {
        jsonWriter.nullValue();
      } else {
        TypeAdapter<String> stringAdapter1 = this.stringAdapter;
        if (stringAdapter1 == null) {
          this.stringAdapter = stringAdapter1 = gson.getAdapter(String.class);
        }
        stringAdapter1.write(jsonWriter, object.text());
      }
      jsonWriter.endObject();
    }
  }
}
