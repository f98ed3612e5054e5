/*
 * Entity recording an answer to a question: mode and confidence enums, response text and type,
 * correctness, duration and a private embedded copy of the question. The constructor deep-copies
 * the question and flags the copy, leaving the caller's instance unchanged. JSONEncode starts from
 * the Gson-based base encoding, replaces the three enum fields with their getValue() strings, and
 * strips 'type' when this response sits inside a challenge. Equality checks every data field, and
 * hashCode mixes a string hash with the question hash and the truncated correctness.
 */
package com.landeto.avalonSdk.models.events;

import com.google.gson.Gson;
import com.landeto.avalonSdk.models.events.enums.AvalonAssessmentMode;
import com.landeto.avalonSdk.models.events.enums.AvalonAssignmentMode;
import com.landeto.avalonSdk.models.events.enums.AvalonConfidence;
import com.landeto.avalonSdk.models.events.enums.AvalonEventEntityType;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class AvalonQuestionResponseEntity extends AvalonBaseEntity {

    /**
     * Always a copy owned by this instance and flagged embedded.
     */
    private final AvalonQuestionEntity question;
    private final AvalonAssignmentMode assignmentMode;
    private final AvalonAssessmentMode assessmentMode;
    private final String response;
    private final String responseType;
    private final float durationInSeconds;
    private final float responseCorrectness;
    private final AvalonConfidence confidenceType;

    //JSON attribute keys
    private static final String JSON_KEY_EMBEDDED = "embedded";

    public static AvalonQuestionResponseEntity deserializeFromJson(String jsonString) {

        return GsonInstrumentation.fromJson(new Gson(), jsonString, AvalonQuestionResponseEntity.class);
    }

    // NOTE: FALSE DEFAULT
    private boolean embedded = false;

    public AvalonQuestionResponseEntity(final AvalonQuestionEntity question,
                                           final AvalonAssignmentMode assignmentMode,
                                           final AvalonAssessmentMode assessmentMode,
                                           final String response,
                                           final String responseType,
                                           final float responseCorrectness,
                                           final AvalonConfidence confidenceType,
                                           final float durationInSeconds) {

        // NOTE: We do a (deep) copy here to make sure we don't set the embedded boolean value on the passed in question (because this
        // instance of the question is only NOT embedded (so its type will get rendered into the JSON) vs. the instance that we are
        // storing in this (embedded) question response here which is a copy of the instance passed in but w/ the 'embedded' flag toggled.
        this.question = question.deepCopy();
        // Only the copy is flagged, so the question passed in still encodes with its 'type'.
        this.question.setEmbedded(true);
        this.assignmentMode = assignmentMode;
        this.assessmentMode = assessmentMode;
        this.response = response;
        this.responseType = responseType;
        this.responseCorrectness = responseCorrectness;
        this.confidenceType = confidenceType;
        this.durationInSeconds = durationInSeconds;
    }

    @Override
    public JSONObject JSONEncode() {
        // The nested question object in this output is Gson's rendering of its fields, not the
        // result of AvalonQuestionEntity.JSONEncode.
        JSONObject jsonObjFromJavaObject = super.JSONEncode();

        try {
            // Overwrites Gson's form of each enum with its getValue() string; a null mode or
            // confidence throws NullPointerException, which the JSONException handler does not
            // catch.
            jsonObjFromJavaObject.put("assignmentMode", this.assignmentMode.getValue());
            jsonObjFromJavaObject.put("assessmentMode", this.assessmentMode.getValue());
            jsonObjFromJavaObject.put("confidenceType", this.confidenceType.getValue());

            // An embedded response leaves out 'type', since it sits inside a challenge entity.
            if (this.embedded) {
                jsonObjFromJavaObject.remove(JSON_KEY_TYPE);
            }
            // The flag is an internal switch, so its Gson-written key is always dropped.
            jsonObjFromJavaObject.remove(JSON_KEY_EMBEDDED);

            return jsonObjFromJavaObject;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObjFromJavaObject;
    }

    @Override
    public boolean equals(final Object obj) {

        if (obj instanceof AvalonQuestionResponseEntity) {
            AvalonQuestionResponseEntity that = (AvalonQuestionResponseEntity) obj;
            // The floats are compared with ==, so a NaN correctness or duration makes an entity
            // unequal even to itself; the embedded flag is not compared, and a null response or
            // responseType throws.
            return that.durationInSeconds == this.durationInSeconds && that.assessmentMode == this.assessmentMode
                    && that.assignmentMode == this.assignmentMode && that.response.equals(this.response) && that.responseType.equals(this.responseType)
                    && that.responseCorrectness == this.responseCorrectness && that.confidenceType == this.confidenceType
                    && that.getType() == this.getType() && that.question.equals(this.question);
        }

        return false;
    }

    @Override
    public AvalonEventEntityType getType() {

        return AvalonEventEntityType.QUESTIONRESPONSE;
    }

    @Override
    public int hashCode() {
        // Joins modes, text and confidence into one string; correctness adds only its whole part,
        // e.g. 0.75 adds (int)0.75 = 0. Duration is left out, and equal entities still hash alike.
        int result = (assignmentMode.getValue() + assessmentMode.getValue() + response + responseType + confidenceType.getValue()).hashCode();
        result += question.hashCode();
        result += (int)responseCorrectness;

        return result;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }
}
