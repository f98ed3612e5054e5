/*
 * Reads an assessment item whose payload sits as plain JSON under "data", and returns the item
 * unchanged along with the parsed probe.
 */
package com.landeto.avalonSdk.models.spkgv6.assessmentData;

import com.google.gson.JsonObject;
import com.landeto.smartfactory.air.model.AirProbe;

public final class ClearDataDeserializer extends DataDeserializer {

    public static final String DATA_TAG = "data";

    protected ClearDataDeserializer(JsonObject jsonAssessmentItem) {
        super(jsonAssessmentItem);
    }

    @Override
    protected DeserializedData createDeserializedData(JsonObject jsonData, AirProbe probe) {
        // jsonData already sits inside assessmentItem, so the item needs no rewriting.
        return new DeserializedData(probe, assessmentItem);
    }

    @Override
    protected JsonObject retrieveData() {
        // Throws if "data" is not a JSON object; create only picks this class when the key is
        // present.
        return assessmentItem.get(DATA_TAG).getAsJsonObject();
    }
}
