/*
 * Carries one context id string, stored by the constructor and returned unchanged by its getter.
 */
package com.landeto.readerShellApp.avalon.events;

public class AssignmentMissingEvent {

    String contextId;

    public AssignmentMissingEvent(String contextId) {
        this.contextId = contextId;
    }

    public String getContextId(){
        return this.contextId;
    }
}
