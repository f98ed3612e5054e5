/*
 * Entity identifying a question by content publish id, external question id and learning objective
 * id. An embedded flag, false by default, controls encoding: when set, JSONEncode drops the 'type'
 * key added by the base class, and the flag's own key is removed in every case. deepCopy returns a
 * fresh unflagged instance, so a response can embed its own copy without changing the caller's.
 */
package com.landeto.avalonSdk.models.events;

import com.google.gson.Gson;
import com.landeto.avalonSdk.models.events.enums.AvalonEventEntityType;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import org.json.JSONObject;

@Instrumented
public class AvalonQuestionEntity extends AvalonBaseEntity {

    private final String contentPublishId;
    private final String questionExternalId;
    private final String learningObjectiveId;

    //JSON attribute keys
    private static final String JSON_KEY_EMBEDDED = "embedded";

    public static AvalonQuestionEntity deserializeFromJson(String jsonString) {

        return GsonInstrumentation.fromJson(new Gson(), jsonString, AvalonQuestionEntity.class);
    }

    // NOTE: FALSE DEFAULT
    private boolean embedded = false;

    public AvalonQuestionEntity(final String contentPublishId, final String questionExternalId, final String learningObjectiveId) {
        this.contentPublishId = contentPublishId;
        this.questionExternalId = questionExternalId;
        this.learningObjectiveId = learningObjectiveId;
    }

    @Override
    public JSONObject JSONEncode() {
        JSONObject jsonObjFromJavaObject = super.JSONEncode();

        if (this.embedded) {
            jsonObjFromJavaObject.remove(JSON_KEY_TYPE);
        }
        // Gson writes the flag under its field name, so the key is removed unconditionally to keep
        // it out of the payload.
        jsonObjFromJavaObject.remove(JSON_KEY_EMBEDDED);

        return jsonObjFromJavaObject;
    }

    public AvalonQuestionEntity deepCopy() {
        // Shares the immutable id strings; embedded is not copied and starts false.
        return new AvalonQuestionEntity(this.contentPublishId, this.questionExternalId, this.learningObjectiveId);
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof AvalonQuestionEntity) {
            AvalonQuestionEntity that = (AvalonQuestionEntity) obj;

            // Compares only the three ids, not the embedded flag, so an embedded copy equals its
            // original.
            return (that.getLearningObjectiveId().equals(this.getLearningObjectiveId())) && (that.getQuestionExternalId().equals(this.getQuestionExternalId())) && (that.getContentPublishId().equals(this.getContentPublishId()));
        }

        return false;
    }

    public String getContentPublishId() {
        return this.contentPublishId;
    }
    public String getLearningObjectiveId() {
        return this.learningObjectiveId;
    }
    public String getQuestionExternalId() {
        return this.questionExternalId;
    }

    @Override
    public AvalonEventEntityType getType() {

        return AvalonEventEntityType.QUESTION;
    }

    @Override
    public int hashCode() {

        // Concatenates the ids before hashing, so equal entities hash alike; for example, ids
        // 'a','bc' and 'ab','c' in the first two places give the same string.
        return (this.getLearningObjectiveId() + this.getQuestionExternalId() + this.getContentPublishId()).hashCode();
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }
}
