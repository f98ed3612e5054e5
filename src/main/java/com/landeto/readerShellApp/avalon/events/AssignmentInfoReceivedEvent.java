package com.landeto.readerShellApp.avalon.events;

import android.content.Context;

import com.landeto.avalonSdk.models.ModelsTypeAdapterFactory;
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo;

import f.c.b.g_2;

import java.io.IOException;

import okhttp3.ResponseBody;

public class AssignmentInfoReceivedEvent extends AssignmentEvent {

    private final AssignmentInfo assignmentInfo;

    public AssignmentInfoReceivedEvent(AssignmentRetrievalError error, AssignmentInfo assignmentInfo) {
        super(error);
        this.assignmentInfo = assignmentInfo;
    }

    /**
     * Reads the whole body and parses it into AssignmentInfo with a deserializer built from the
     * context. Only an IOException becomes an error event; any runtime exception from parsing
     * reaches the caller.
     */
    public static AssignmentInfoReceivedEvent create(ResponseBody responseBody, Context context) {
        try {
            String stringResult = responseBody.string();
            g_2 gsonBuilder = new g_2();
            gsonBuilder.d(ModelsTypeAdapterFactory.create());
            gsonBuilder.c(AssignmentInfo.class, new AssignmentInfo.Deserializer(context));
            return create(gsonBuilder.b().l(stringResult, AssignmentInfo.class));
        } catch (IOException e) {
            return new AssignmentInfoReceivedEvent(AssignmentRetrievalError.createFromException(e), null);
        }
    }

    /**
     * These factories set exactly one of error and info; the public constructor accepts any
     * combination.
     */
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
