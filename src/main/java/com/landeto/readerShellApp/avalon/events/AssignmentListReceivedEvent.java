/*
 * Converts a response body holding a JSON array of assignment entries into a list event. Error
 * events, whether they come from a failed parse or from the error factory, carry a new empty list
 * rather than null.
 */
package com.landeto.readerShellApp.avalon.events;

import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry;

import com.google.gson.reflect.TypeToken;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class AssignmentListReceivedEvent extends AssignmentEvent {

    private final List<AssignmentEntry> assignments;

    public AssignmentListReceivedEvent(AssignmentRetrievalError error,
                                       List<AssignmentEntry> assignments) {
        super(error);
        this.assignments = assignments;
    }

    /**
     * Uses a Gson with no extra adapters, unlike the other assignment events; any exception while
     * reading or parsing becomes an error event.
     */
    public static AssignmentListReceivedEvent create(ResponseBody responseBody) {
        try {
            String stringResult = responseBody.string();
            GsonBuilder gsonBuilder = new GsonBuilder();
            // The anonymous TypeToken subclass keeps the generic List<AssignmentEntry> type, which
            // a plain class literal would lose to erasure.
            final Type type = new TypeToken<List<AssignmentEntry>>() {
            }.getType();
            List<AssignmentEntry> assignments = gsonBuilder.create().fromJson(stringResult, type);
            return AssignmentListReceivedEvent.create(assignments);
        } catch (Exception e) {
            return new AssignmentListReceivedEvent(
                    AssignmentRetrievalError.createFromException(e),
                    new ArrayList<>()
            );
        }
    }

    public List<AssignmentEntry> assignments() {
        return this.assignments;
    }

    /**
     * A null list is stored as is, so only the error paths guarantee a non-null list.
     */
    public static AssignmentListReceivedEvent create(List<AssignmentEntry> assignments) {
        return new AssignmentListReceivedEvent(null, assignments);
    }

    public static AssignmentListReceivedEvent create(AssignmentRetrievalError error) {
        return new AssignmentListReceivedEvent(error, new ArrayList<>());
    }

}
