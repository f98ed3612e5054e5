/*
 * Describes one fill-in-the-blank answer by its values, its rationale strings and a response
 * string, and supplies a Gson adapter through typeAdapter.
 */
package com.landeto.avalonSdk.models.spkgv6;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

public abstract class FillInTheBlankAnswer {
  public abstract List<String> values();

  public abstract List<String> rationale();

  public abstract String response();

  public static TypeAdapter<FillInTheBlankAnswer> typeAdapter(Gson gson) {
    return new AutoValue_FillInTheBlankAnswer.GsonTypeAdapter(gson);
  }
}
