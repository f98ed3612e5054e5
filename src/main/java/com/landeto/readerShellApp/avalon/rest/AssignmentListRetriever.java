/*
 * Base for the assignment list retrievers: it holds the current user, an optional fallback
 * collection and a disk cache bound to the user's id and the application context. Each subclass
 * decides how retrieve delivers a Result through the callback.
 */
package com.landeto.readerShellApp.avalon.rest;

import com.landeto.common.generalInterfaces.ResultAction;
import com.landeto.readerShellApp.application.ReaderApplication;
import com.landeto.readerShellApp.avalon.assignment.AssignmentDataCollection;
import com.landeto.readerShellApp.avalon.assignment.cache.AssignmentCache;
import com.landeto.readerShellApp.avalon.assignment.cache.DiskAssignmentCache;
import com.landeto.readerShellApp.login.models.RAUser;

public abstract class AssignmentListRetriever {

    protected final RAUser user;
    protected final AssignmentCache assignmentCache;
    protected final AssignmentDataCollection fallbackAssignmentDataCollection;

    /**
     * A null user is rejected before the cache is built, since the cache needs the user's id; a
     * null fallback collection is accepted.
     */
    protected AssignmentListRetriever(RAUser user, AssignmentDataCollection fallbackCollection) throws IllegalArgumentException {
        if (user == null) {
            throw new IllegalArgumentException("currentUser can not be null");
        }
        this.user = user;
        this.fallbackAssignmentDataCollection = fallbackCollection;
        this.assignmentCache = new DiskAssignmentCache(user.getId(), ReaderApplication.getAppContext());
    }

    public abstract void retrieve(boolean isOffline, ResultAction<AssignmentsDataDownload.Result> callback);

}
