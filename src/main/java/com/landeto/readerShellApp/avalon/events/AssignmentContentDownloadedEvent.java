/*
 * Wraps the outcome of a content download as an assignment event that carries either a file path
 * or a retrieval error. The constructor is private, so only the two factories build it, and each
 * one leaves the other field null.
 */
package com.landeto.readerShellApp.avalon.events;

import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError;

public class AssignmentContentDownloadedEvent extends AssignmentEvent {

    private final String contentFilePath;

    public static AssignmentContentDownloadedEvent create(String contentFilePath) {
        return new AssignmentContentDownloadedEvent(null, contentFilePath);
    }

    public static AssignmentContentDownloadedEvent create(AssignmentRetrievalError error) {
        return new AssignmentContentDownloadedEvent(error, null);
    }

    private AssignmentContentDownloadedEvent(AssignmentRetrievalError error, String contentFilePath) {
        super(error);
        this.contentFilePath = contentFilePath;
    }

    public String contentFilePath() {
        return contentFilePath;
    }

}
