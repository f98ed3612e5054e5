/*
 * Turns one JSON object into an AssessmentItem by reading an optional "id", parsing the "assets"
 * array into AssetRef values with a private Gson, and handing the assessment payload to a
 * DataDeserializer chosen from the same object. The "type" string is mapped to an AirType only
 * after that payload has parsed. Any exception along the way is logged and rethrown wrapped in a
 * JsonParseException, so callers see a single exception type.
 */
package com.landeto.avalonSdk.models.deserializer;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.landeto.avalonSdk.models.ModelsTypeAdapterFactory;
import com.landeto.avalonSdk.models.spkgv6.assessmentData.DataDeserializer;
import com.landeto.smartfactory.air.model.AirType;
import com.landeto.smartfactory.air.model.AssessmentItem;
import com.landeto.smartfactory.air.model.AssetRef;

import java.lang.reflect.Type;
import java.util.List;

public class AssessmentItemDeserializer implements JsonDeserializer<AssessmentItem> {

    /**
     * Built once and shared by every call; its adapter factory supplies the adapters for the model
     * classes, and here it is used only for the asset list.
     */
    private static final Gson sGson = new GsonBuilder()
                                      .registerTypeAdapterFactory(ModelsTypeAdapterFactory.create())
                                      .create();

    public AssessmentItemDeserializer() {
    }

    @Override
    public AssessmentItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext
            context) throws JsonParseException {
        try {
            JsonObject deserializerObject = json.getAsJsonObject();
            DataDeserializer.DeserializedData deserializedData;
            // Stays as the empty string when the object has no "id" key.
            String id = "";
            AirType airType;
            List<AssetRef> assetRefs;

            if (deserializerObject.get("id") != null) {
                id = deserializerObject.get("id").getAsString();
            }

            JsonElement assetsJsonElement = deserializerObject.get("assets");
            // The anonymous TypeToken subclass keeps the generic List<AssetRef>, which a plain
            // Class cannot express because of type erasure.
            Type assetType = new TypeToken<List<AssetRef>>() {
                }.getType();
            // Gson returns null for a null element, so a missing "assets" key leaves assetRefs
            // null, and the toArray call below then ends in the wrapped exception.
            assetRefs = sGson.fromJson(assetsJsonElement, assetType);

            // A null reader means the object holds no assessment data that DataDeserializer can
            // recognise.
            DataDeserializer reader = DataDeserializer.create(deserializerObject);

            if (reader != null) {
                deserializedData = reader.deserealizeData();
            } else {
                throw new JsonParseException("Assessment data not found");
            }

            if (deserializedData != null) {
                // AirType.valueOf matches names exactly, so an unknown or differently cased "type"
                // throws and is wrapped by the catch below.
                airType = AirType.valueOf(deserializerObject.get("type").getAsString());
            } else {
                throw new JsonParseException("Assessment data could not be parsed.");
            }

            return new AssessmentItem(id,
                                      deserializedData.assessmentData(),
                                      airType,
                                      assetRefs.toArray(new AssetRef[0]),
                                      null);
        } catch (Exception ex) {
            Log.e("AssessmentItem", "AssessmentItemDeserializer deserialize ex: " + ex);
            // This also catches the JsonParseExceptions thrown above and wraps them again, so the
            // original message is found in the cause.
            throw new JsonParseException(ex);
        }
    }
}
