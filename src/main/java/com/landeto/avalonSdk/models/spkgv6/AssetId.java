/*
 * Value type holding one referenced asset id, with a factory method that gives Gson its reading
 * and writing adapter.
 */
package com.landeto.avalonSdk.models.spkgv6;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class AssetId {

    /**
     * The id of the referenced asset
     */
    public abstract String id();

    public static TypeAdapter<AssetId> typeAdapter(final Gson gson) {
        return new AutoValue_AssetId.GsonTypeAdapter(gson);
    }
}
