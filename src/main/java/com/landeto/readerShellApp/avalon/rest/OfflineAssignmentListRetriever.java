/*
 * Serves the assignment list from the disk cache alone, with no network call.
 */
package com.landeto.readerShellApp.avalon.rest;

import com.landeto.common.generalInterfaces.ResultAction;
import com.landeto.readerShellApp.avalon.assignment.AssignmentDataCollection;
import com.landeto.readerShellApp.login.models.RAUser;

public final class OfflineAssignmentListRetriever extends AssignmentListRetriever {

    public OfflineAssignmentListRetriever(RAUser currentUser,
                                          AssignmentDataCollection cachedCollection) {
        super(currentUser, cachedCollection);
    }

    @Override
    public void retrieve(boolean isOffline, ResultAction<AssignmentsDataDownload.Result> callback) {
        // The boolean flag and the fallback collection are both unused here. Any exception while
        // reading the cache is printed and delivered as a failed Result instead of being thrown.
        try {
            AssignmentDataCollection assignmentDataCollection = assignmentCache.retrieveAssignments();
            callback.performAction(AssignmentsDataDownload.Result.create(assignmentDataCollection));
        } catch (Exception e) {
            e.printStackTrace();
            callback.performAction(AssignmentsDataDownload.Result.create(e));
        }
    }
}
