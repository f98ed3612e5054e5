/*
 * Builds the event for an assignment launch from a JSON response body, or directly from a session
 * or an error; each path leaves the unused field null. Parsing uses a Gson with the models adapter
 * factory registered.
 */
package com.landeto.readerShellApp.avalon.events;

import com.landeto.avalonSdk.models.ModelsTypeAdapterFactory;
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentSession;

import com.google.gson.GsonBuilder;

import okhttp3.ResponseBody;

public class AssignmentLaunchedEvent extends AssignmentEvent {

    private final AssignmentSession assignmentLaunchInfo;

    /**
     * Any exception while reading or parsing the body becomes an error event, not just an
     * IOException. The success call sits outside the try, so only reading and parsing are covered.
     */
    public static AssignmentLaunchedEvent create(ResponseBody responseBody) {
        AssignmentSession assignmentSession;
        try {
            String stringResult = responseBody.string();
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapterFactory(ModelsTypeAdapterFactory.create());
            assignmentSession = gsonBuilder.create().fromJson(stringResult, AssignmentSession.class);
        } catch (Exception e) {
            return new AssignmentLaunchedEvent(AssignmentRetrievalError.createFromException(e), null);
        }
        return AssignmentLaunchedEvent.create(assignmentSession);
    }

    public static AssignmentLaunchedEvent create(AssignmentSession assignmentSession) {
        return new AssignmentLaunchedEvent(null, assignmentSession);
    }

    public static AssignmentLaunchedEvent create(AssignmentRetrievalError error) {
        return new AssignmentLaunchedEvent(error, null);
    }

    private AssignmentLaunchedEvent(AssignmentRetrievalError error, AssignmentSession assignmentSession) {
        super(error);
        this.assignmentLaunchInfo = assignmentSession;
    }

    public AssignmentSession assignmentLaunchInfo() {
        return assignmentLaunchInfo;
    }

}
