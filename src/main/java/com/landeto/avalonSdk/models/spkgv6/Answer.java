package com.landeto.avalonSdk.models.spkgv6;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

/**
 * Immutable value holding a prompt and its list of choices.
 */
@AutoValue
public abstract class Answer {

    /**
     * The prompt for this problem.
     */
    public abstract String prompt();

    /**
     * The list of choices for this question
     */
    public abstract List<String> choices();

    /**
     * Gson adapter hook; it returns the AutoValue-generated adapter.
     */
    public static TypeAdapter<Answer> typeAdapter(final Gson gson) {
        return new AutoValue_Answer.GsonTypeAdapter(gson);
    }
}
