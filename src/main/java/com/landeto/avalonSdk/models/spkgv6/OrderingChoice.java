/*
 * Gson-read value for one ordering choice: key is what answers() lists, and text is paired with it
 * in the probe.
 */
package com.landeto.avalonSdk.models.spkgv6;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class OrderingChoice {

    public static TypeAdapter<OrderingChoice> typeAdapter(Gson gson) {
        return new AutoValue_OrderingChoice.GsonTypeAdapter(gson);
    }

    public abstract String key();

    public abstract String text();
}
