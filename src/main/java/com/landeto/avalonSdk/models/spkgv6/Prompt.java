/*
 * Gson-read AutoValue holding a prompt's content and key; both are optional, so either may be null
 * after parsing.
 */
package com.landeto.avalonSdk.models.spkgv6;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class Prompt {

    public static TypeAdapter<Prompt> typeAdapter(Gson gson) {
        return new AutoValue_Prompt.GsonTypeAdapter(gson);
    }

    @Nullable
    public abstract String content();

    @Nullable
    public abstract String key();
}
