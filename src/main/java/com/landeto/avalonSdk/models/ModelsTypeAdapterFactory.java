/*
 * Registers the models' own Gson adapters with a Gson instance through a single factory. Gson
 * calls create for each type it has to handle and uses the first factory whose result is not null.
 * Each branch below returns the adapter from a model's static typeAdapter, built with the same
 * Gson so nested fields resolve through it.
 */
package com.landeto.avalonSdk.models;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.landeto.avalonSdk.models.ownershipTable.ReferenceCountTable;
import com.landeto.avalonSdk.models.spkgv6.Answer;
import com.landeto.avalonSdk.models.spkgv6.AssetId;
import com.landeto.avalonSdk.models.spkgv6.Choice;
import com.landeto.avalonSdk.models.spkgv6.FillInTheBlankAnswer;
import com.landeto.avalonSdk.models.spkgv6.OrderingChoice;
import com.landeto.avalonSdk.models.spkgv6.Prompt;

/**
 * Gives Gson the adapters of the SDK's AutoValue models: each model class hands out its own
 * through its static typeAdapter(Gson). Other types are left to Gson's other factories.
 */
public final class ModelsTypeAdapterFactory implements TypeAdapterFactory {

    /**
     * Private, so instances come only from create(), whose result is meant for
     * GsonBuilder.registerTypeAdapterFactory.
     */
    private ModelsTypeAdapterFactory() {
    }

    public static TypeAdapterFactory create() {
        return new ModelsTypeAdapterFactory();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // The checks use isAssignableFrom, so a subclass of a listed model gets that model's
        // adapter. The first matching branch wins.
        Class<? super T> rawType = type.getRawType();
        if (Answer.class.isAssignableFrom(rawType)) {
            // The cast is unchecked and relies on the branch having matched rawType to Answer's
            // hierarchy.
            return (TypeAdapter<T>) Answer.typeAdapter(gson);
        } else if (AssetId.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) AssetId.typeAdapter(gson);
        } else if (Choice.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) Choice.typeAdapter(gson);
        } else if (FillInTheBlankAnswer.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) FillInTheBlankAnswer.typeAdapter(gson);
        } else if (OrderingChoice.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) OrderingChoice.typeAdapter(gson);
        } else if (Prompt.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) Prompt.typeAdapter(gson);
        } else if (ReferenceCountTable.TableRow.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) ReferenceCountTable.TableRow.typeAdapter(gson);
        } else if (ReferenceCountTable.TableRowSet.class.isAssignableFrom(rawType)) {
            return (TypeAdapter<T>) ReferenceCountTable.TableRowSet.typeAdapter(gson);
        }
        // Returning null tells Gson to try its next factory for this type.
        return null;
    }
}
