/*
 * Entity describing a question challenge with a category, a description and a nested question
 * response. The constructor marks that response as embedded, so when JSONEncode appends the
 * response's own encoding, its 'type' key is dropped. Category and description are put again
 * explicitly over Gson's output.
 */
package com.landeto.avalonSdk.models.events;

import com.google.gson.Gson;
import com.landeto.avalonSdk.models.events.enums.AvalonEventEntityType;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class AvalonQuestionChallengeEntity extends AvalonBaseEntity {

    private final String category;
    private final String description;
    private final AvalonQuestionResponseEntity questionResponse;

    public static AvalonQuestionChallengeEntity deserializeFromJson(String jsonString) {

        return GsonInstrumentation.fromJson(new Gson(), jsonString, AvalonQuestionChallengeEntity.class);
    }

    public AvalonQuestionChallengeEntity(String category, String description, AvalonQuestionResponseEntity questionResponse) {
        this.category = category;
        this.description = description;
        // Changes the caller's response object itself, so any later encoding of that same instance
        // also omits its 'type'; a null response throws here.
        questionResponse.setEmbedded(true);
        this.questionResponse = questionResponse;
    }

    @Override
    public JSONObject JSONEncode() {
        // The base encoding already holds category and description from Gson, but the nested
        // response as Gson rendered it.
        JSONObject jsonObjFromJavaObject = super.JSONEncode();

        try {
            jsonObjFromJavaObject.put("category", this.category);
            jsonObjFromJavaObject.put("description", this.description);
            // Replaces Gson's raw rendering of the response, which includes its embedded flag and
            // Gson's form of its enum fields, with the response's own encoding.
            jsonObjFromJavaObject.put("questionResponse", this.questionResponse.JSONEncode());
            return jsonObjFromJavaObject;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObjFromJavaObject;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof AvalonQuestionChallengeEntity) {
            AvalonQuestionChallengeEntity that = (AvalonQuestionChallengeEntity) obj;
            // Base equality checks only the entity type, which always matches between two
            // instances of this class.
            if (!super.equals(that)) {
                return false;
            }
            return that.category.equals(this.category) && that.description.equals(this.description) && that.questionResponse.equals(this.questionResponse);
        }

        return false;
    }

    @Override
    public AvalonEventEntityType getType() {
        return AvalonEventEntityType.QUESTIONCHALLENGE;
    }

    @Override
    public int hashCode() {
        // Joins the three fields into one string and hashes it; the response contributes through
        // its toString().
        return (this.category + this.description + this.questionResponse).hashCode();
    }
}
