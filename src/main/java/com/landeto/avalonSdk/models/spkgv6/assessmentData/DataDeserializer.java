/*
 * Turns one JSON assessment item into an AirProbe. create picks a subclass by which payload key
 * the item has, checking "hidata" before "data". deserealizeData then asks that subclass for the
 * payload object, reads the item's "type" and hands the payload to the first registered per-type
 * deserializer that accepts it, using a shared Gson. The subclass then wraps the probe and the
 * item in DeserializedData. The registry and the Gson are static, so every instance shares them.
 */
package com.landeto.avalonSdk.models.spkgv6.assessmentData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.landeto.avalonSdk.models.ModelsTypeAdapterFactory;
import com.landeto.avalonSdk.models.spkgv6.AssessmentData;
import com.landeto.avalonSdk.models.spkgv6.FillInTheBlankAssessmentData;
import com.landeto.avalonSdk.models.spkgv6.MatchingAssessmentData;
import com.landeto.avalonSdk.models.spkgv6.MultipleChoiceMultiSelectAssessmentData;
import com.landeto.avalonSdk.models.spkgv6.MultipleChoiceSingleSelectAssessmentData;
import com.landeto.avalonSdk.models.spkgv6.OrderingAssessmentData;
import com.landeto.avalonSdk.models.spkgv6.SelectTextAssessmentData;
import com.landeto.avalonSdk.models.spkgv6.TrueFalseAssessmentData;
import com.landeto.smartfactory.air.model.AirProbe;
import com.landeto.smartfactory.air.model.AirType;

import java.util.ArrayList;
import java.util.List;

public abstract class DataDeserializer {
    /**
     * Filled once in the static block; the loop stops at the first entry that accepts the type, so
     * list order decides which entry handles a type accepted by more than one.
     */
    private static final List<AssessmentData.AssessmentDataDeserializer> sDeserializers = new ArrayList<>();
    /**
     * Built once with the models' type adapter factory and shared by every deserialization.
     */
    private static final Gson sGson = new GsonBuilder()
            .registerTypeAdapterFactory(ModelsTypeAdapterFactory.create())
            .create();

    static {
        sDeserializers.add(new FillInTheBlankAssessmentData.FillInTheBlankAssessmentDataDeserializer());
        sDeserializers.add(new MatchingAssessmentData.MatchingAssessmentDataDeserializer());
        sDeserializers.add(new MultipleChoiceSingleSelectAssessmentData.MultipleChoiceSingleSelectAssessmentDataDeserializer());
        sDeserializers.add(new MultipleChoiceMultiSelectAssessmentData.MultipleChoiceMultiSelectAssessmentDataDeserializer());
        sDeserializers.add(new TrueFalseAssessmentData.TrueFalseAssessmentDataDeserializer());
        sDeserializers.add(new OrderingAssessmentData.OrderingAssessmentDataDeserializer());
        sDeserializers.add(new SelectTextAssessmentData.SelectTextAssessmentDataDeserializer());
    }

    protected final JsonObject assessmentItem;

    protected DataDeserializer(JsonObject assessmentItem) {
        this.assessmentItem = assessmentItem;
    }

    public static DataDeserializer create(JsonObject assessmentItem) {
        // An item with both keys is read from "hidata"; an item with neither yields null, which
        // callers must check.
        if (assessmentItem.get(ObfuscatedDataDeserializer.DATA_TAG) != null) {
            return new ObfuscatedDataDeserializer(assessmentItem);
        } else if (assessmentItem.get(ClearDataDeserializer.DATA_TAG) != null) {
            return new ClearDataDeserializer(assessmentItem);
        } else {
            return null;
        }
    }

    /**
     * Returns null when the payload cannot be read, when no registered deserializer accepts the
     * type, or when the matching one yields a null probe. A missing "type" key fails with
     * NullPointerException, and a type string that names no AirType constant exactly makes valueOf
     * throw IllegalArgumentException on the first pass of the loop.
     */
    public DeserializedData deserealizeData() {
        JsonObject jsonData = retrieveData();
        // The hidata reader returns null for an empty, wrongly sized, undecodable or unparseable
        // payload.
        if (jsonData == null) {
            return null;
        }

        String type = assessmentItem.get("type").getAsString();

        DeserializedData deserializedData = null;

        for (AssessmentData.AssessmentDataDeserializer deserializer : sDeserializers) {
            if (deserializer.isAssessmentType(AirType.valueOf(type))) {
                AirProbe probe = deserializer.deserialize(jsonData, sGson);
                if (probe != null){
                    deserializedData = createDeserializedData(jsonData, probe);
                }
                // Stops even when the probe is null, so later entries are never tried once one
                // accepts the type.
                break;
            }
        }

        return deserializedData;
    }

    protected abstract DeserializedData createDeserializedData(JsonObject jsonData, AirProbe probe);

    protected abstract JsonObject retrieveData();

    /**
     * Pairs the parsed probe with the item JSON; for hidata items this JSON has been rewritten to
     * carry the payload under "data".
     */
    public static final class DeserializedData {
        private final AirProbe assessmentData;
        private final JsonObject jsonAssessmentItem;

        protected DeserializedData(AirProbe assessmentData, JsonObject jsonAssessmentItem) {
            this.assessmentData = assessmentData;
            this.jsonAssessmentItem = jsonAssessmentItem;
        }

        public AirProbe assessmentData() {
            return assessmentData;
        }

        public JsonObject jsonAssessmentItem() {
            return jsonAssessmentItem;
        }
    }
}
