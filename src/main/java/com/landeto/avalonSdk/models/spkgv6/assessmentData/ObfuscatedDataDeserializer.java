/*
 * Reads an assessment item whose payload sits under "hidata" as a version and a scrambled payload
 * string. The payload is unscrambled and parsed into a JSON object, and the item is then rewritten
 * so that the payload sits under "data", as it does in clear items.
 */
package com.landeto.avalonSdk.models.spkgv6.assessmentData;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.landeto.smartfactory.air.model.AirProbe;

public final class ObfuscatedDataDeserializer extends DataDeserializer {

    public static final String DATA_TAG = "hidata";

    private static final String TAG = ObfuscatedDataDeserializer.class.getSimpleName();

    protected ObfuscatedDataDeserializer(JsonObject jsonAssessmentItem) {
        super(jsonAssessmentItem);
    }

    @Override
    protected DeserializedData createDeserializedData(JsonObject jsonData, AirProbe probe) {
        // Changes the caller's item in place: it loses "hidata" and gains "data", so the returned
        // JSON has the same shape as a clear item.
        assessmentItem.remove(DATA_TAG);
        assessmentItem.add(ClearDataDeserializer.DATA_TAG, jsonData); // To maintain parity with clear data
        return new DeserializedData(probe, assessmentItem);
    }

    @Override
    protected JsonObject retrieveData() {
        // hidata must be an object with string "version" and "payload" entries; a missing entry
        // throws before any decoding.
        JsonObject hidata = assessmentItem.get(DATA_TAG).getAsJsonObject();
        JsonObject unscrambledData = null;

        DataUnscrambler dataUnscrambler = DataUnscrambler.create(
                hidata.get("version").getAsString(),
                hidata.get("payload").getAsString());

        // An unknown version throws instead of returning null, so it never reaches the null check
        // in deserealizeData.
        if (dataUnscrambler == null) {
            throw new UnrecognizedObfuscationVersionException("Version of obfuscation in obfuscated data is not recognized");
        } else if (dataUnscrambler.isValidData()){
            String dataStr;
            dataStr = dataUnscrambler.unscrambleData();

            if (!TextUtils.isEmpty(dataStr)) {
                try {
                    unscrambledData = new JsonParser().parse(dataStr).getAsJsonObject();
                } catch (JsonParseException e) {
                    Log.e(TAG, "Unparseable JSON content in hidata. Exception:\n" + e.toString());
                }
            }
        }
        return unscrambledData;
    }
}
