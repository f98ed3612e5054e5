/*
 * Represents a Prompt as a key string and a content string, and maps it to and from a JSON object
 * with "key" and "content" members using Gson. The constructor forwards both values to
 * $AutoValue_Prompt. Its adapter fetches Gson's String adapter only when first needed and stores
 * it in a single field that both directions reuse. Input may omit members, give them as null or
 * carry extra ones. Output names both members and writes null for a missing value.
 */
package com.landeto.avalonSdk.models.spkgv6;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@SuppressWarnings({"deprecation", "ModifiedButNotUsed"})
final class AutoValue_Prompt extends $AutoValue_Prompt {

  AutoValue_Prompt(
      String key,
      String content) {
    super(key, content);
  }

  @SuppressWarnings("deprecation")
  static final class GsonTypeAdapter extends TypeAdapter<Prompt> {

    private final Gson gson;
    /**
     * One String adapter serves both fields and both directions; it stays null until the first
     * read or write needs it.
     */
    private volatile TypeAdapter<String> stringAdapter;
    GsonTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    public String toString() {
      return "TypeAdapter(" + "Prompt" + ")";
    }

    @Override public Prompt read(JsonReader jsonReader) throws IOException {
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      String key = null;
      String content = null;
      while (jsonReader.hasNext()) {
        // Example: {"key":"p1","content":null,"x":3} gives key "p1" and content null, and the
        // default branch skips the "x" member.
        String _name = jsonReader.nextName();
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
          case "content":
            TypeAdapter<String> stringAdapter1 = this.stringAdapter;
            if (stringAdapter1 == null) {
              this.stringAdapter = stringAdapter1 = gson.getAdapter(String.class);
            }
            content = stringAdapter1.read(jsonReader);
            break;
          default:
            jsonReader.skipValue();
        }
      }
      jsonReader.endObject();
      return new AutoValue_Prompt(key, content);
    }

    @Override public void write(JsonWriter jsonWriter, Prompt object) throws IOException {
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("key");
      // Null values are written as explicit JSON nulls rather than left out, so the output has
      // both names.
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
        TypeAdapter<String> stringAdapter1 = this.stringAdapter;
        if (stringAdapter1 == null) {
          this.stringAdapter = stringAdapter1 = gson.getAdapter(String.class);
        }
        stringAdapter1.write(jsonWriter, object.content());
      }
      jsonWriter.endObject();
    }
  }
}
