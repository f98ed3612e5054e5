/*
 * Turns an assignment info response into an event that holds either parsed AssignmentInfo or a
 * retrieval error, with the other field null. The body-based factory parses the response text with
 * a Gson set up for the models and for AssignmentInfo, then delegates to the info factory.
 */
package com.landeto.readerShellApp.avalon.events;

import android.content.Context;

import com.landeto.avalonSdk.models.ModelsTypeAdapterFactory;
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo;

import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.ResponseBody;

public class AssignmentInfoReceivedEvent extends AssignmentEvent {

    private final AssignmentInfo assignmentInfo;

    public AssignmentInfoReceivedEvent(AssignmentRetrievalError error, AssignmentInfo assignmentInfo) {
        super(error);
        this.assignmentInfo = assignmentInfo;
    }

    /**
     * Only an IOException, such as one from reading the body, becomes an error event. The body
     * text is read once, and a Gson result of null, as for empty text, gives an event with neither
     * info nor error.
     */
    public static AssignmentInfoReceivedEvent create(ResponseBody responseBody, Context context) {
        try {
            String stringResult = responseBody.string();
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapterFactory(ModelsTypeAdapterFactory.create());
            gsonBuilder.registerTypeAdapter(AssignmentInfo.class, new AssignmentInfo.Deserializer(context));
            return create(gsonBuilder.create().fromJson(stringResult, AssignmentInfo.class));
        } catch (IOException e) {
            return new AssignmentInfoReceivedEvent(AssignmentRetrievalError.createFromException(e), null);
        }
    }

    public static AssignmentInfoReceivedEvent create(AssignmentInfo assignmentInfo) {
        return new AssignmentInfoReceivedEvent(null, assignmentInfo);
    }

    public static AssignmentInfoReceivedEvent create(AssignmentRetrievalError error) {
        return new AssignmentInfoReceivedEvent(error, null);
    }

    public AssignmentInfo assignmentInfo() {
        return assignmentInfo;
    }

}
