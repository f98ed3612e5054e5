/*
 * Describes a choice by its key, content and rationale strings, and supplies a Gson adapter for it
 * through typeAdapter.
 */
package com.landeto.avalonSdk.models.spkgv6;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public abstract class Choice {
  public abstract String key();
  public abstract String content();
  public abstract String rationale();

  public static TypeAdapter<Choice> typeAdapter(Gson gson) {
    return new AutoValue_Choice.GsonTypeAdapter(gson);
  }
}
