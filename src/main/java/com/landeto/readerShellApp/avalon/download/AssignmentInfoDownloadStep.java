/*
 * Requests assignment info for the step's entry from the assignment client and stores it in
 * stepData. The request is enqueued and download returns at once. The listener later reports the
 * error or finishes the step. includeAssessmentState is passed to the request and is false by
 * default.
 */
package com.landeto.readerShellApp.avalon.download;

import androidx.annotation.NonNull;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import com.landeto.readerShellApp.avalon.events.AssignmentEvent;
import com.landeto.readerShellApp.avalon.events.AssignmentInfoReceivedEvent;

public final class AssignmentInfoDownloadStep extends AssignmentDownloadStep {

    private final boolean includeAssessmentState;

    /**
     * Defaults includeAssessmentState to false.
     */
    public AssignmentInfoDownloadStep(AssignmentDownloadProcess downloadProcess,
                                      AssignmentDownloadStepData stepData) {
        this(downloadProcess, stepData, false);
    }

    public AssignmentInfoDownloadStep(AssignmentDownloadProcess downloadProcess,
                                      AssignmentDownloadStepData stepData,
                                      boolean includeAssessmentState) {
        super(downloadProcess, stepData);
        this.includeAssessmentState = includeAssessmentState;
    }

    @Override
    public Object download(@NonNull Continuation<? super Unit> continuation) {
        onStart();

        getAssignmentClient().requestAssignmentInfo(stepData.assignmentEntry(), includeAssessmentState)
                .enqueue(new AssignmentEvent.Listener() {
                    @Override
                    public void onAssignmentEventReceived(AssignmentEvent assignmentEvent) {
                        // The cast relies on this request delivering an
                        // AssignmentInfoReceivedEvent.
                        AssignmentInfoReceivedEvent event = (AssignmentInfoReceivedEvent) assignmentEvent;
                        if (!event.didSucceed()) {
                            onError(assignmentEvent.getError());
                        } else {

                            // Existing info is kept unless it is null or has no initial assessment
                            // state, so info that already has such a state is not replaced by this
                            // response.
                            if (stepData.assignmentInfo() == null ||
                                    stepData.assignmentInfo().getInitialAssessmentState() == null) {
                                stepData.setAssignmentInfo(event.assignmentInfo());
                            }

                            onProgress(1.0);
                            onFinished();
                        }
                    }
                });
        return Unit.INSTANCE;
    }
}
