/*
 * Writes the current assignment entry and info into the user's on-disk assignment cache. It loads
 * the cached collection and replaces the item whose id equals the entry's full id in place,
 * keeping its position. When no item matches, it appends a new one. It then saves the whole
 * collection and finishes synchronously.
 */
package com.landeto.readerShellApp.avalon.download;

import androidx.annotation.NonNull;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import com.landeto.readerShellApp.avalon.assignment.AssignmentData;
import com.landeto.readerShellApp.avalon.assignment.AssignmentDataCollection;
import com.landeto.readerShellApp.avalon.assignment.cache.AssignmentCache;
import com.landeto.readerShellApp.avalon.assignment.cache.DiskAssignmentCache;

public class AssignmentInfoCacheStep extends AssignmentDownloadStep {

    /**
     * Sentinel for "no cached item matched"; real indexes start at 0.
     */
    private final static int ASSIGNMENT_NOT_FOUND = -1;

    public AssignmentInfoCacheStep(AssignmentDownloadProcess downloadProcess,
                                  AssignmentDownloadStepData stepData) {
        super(downloadProcess, stepData);
    }

    @Override
    public Object download(@NonNull Continuation<? super Unit> continuation) {
        onStart();

        AssignmentCache cache = new DiskAssignmentCache(stepData.userId(), stepData.context());
        AssignmentDataCollection assignmentDataCollection = cache.retrieveAssignments();

        int foundPosition = ASSIGNMENT_NOT_FOUND;
        // The first matching item wins; the loop stops there.
        for (int i = 0; i < assignmentDataCollection.getData().size(); i++)
            if (assignmentDataCollection.getData().get(i).getId().equals(stepData.assignmentEntry().getFullId())) {
                foundPosition = i;
                break;
            }

        AssignmentData assignmentData = new AssignmentData(stepData.assignmentEntry(),
                stepData.assignmentInfo());
        if (foundPosition != ASSIGNMENT_NOT_FOUND) {
            // Removing and re-adding at the same index keeps the order. A match at index 2 of 5
            // stays at index 2.
            assignmentDataCollection.getData().remove(foundPosition);
            assignmentDataCollection.getData().add(foundPosition, assignmentData);
        }
        else {
            assignmentDataCollection.getData().add(assignmentData);
        }

        cache.saveAssignments(assignmentDataCollection);

        onProgress(1.0);
        onFinished();
        return Unit.INSTANCE;
    }

}
