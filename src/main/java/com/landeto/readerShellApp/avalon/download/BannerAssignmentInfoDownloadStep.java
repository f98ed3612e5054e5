/*
 * Finds the assignment a banner session refers to and makes it the step's entry.
 * getMissingAssignmentInfo first fetches info for each listed entry that lacks it. Once all of
 * those responses arrive, getBannerAssignmentInfo requests the session's banner info. It then
 * matches that info's assessment-state context id, case-insensitively, against the entries. A
 * match stores the entry and its info in stepData and finishes the step; otherwise an
 * AssignmentMissingEvent is posted on the bus. Separately, the bus subscriber
 * onAssignmentDownloadProgress forwards progress and then finishes or cancels the step.
 */
package com.landeto.readerShellApp.avalon.download;

import androidx.annotation.NonNull;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import android.util.Pair;

import com.landeto.common.generalInterfaces.Action;
import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.readerShellApp.avalon.events.AssignmentDownloadProgressEvent;
import com.landeto.readerShellApp.avalon.events.AssignmentEvent;
import com.landeto.readerShellApp.avalon.events.AssignmentInfoReceivedEvent;
import com.landeto.readerShellApp.avalon.events.AssignmentMissingEvent;
import assignmentlist.AssignmentEntryListItem;
import api.AssignmentClient;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class BannerAssignmentInfoDownloadStep extends AssignmentDownloadStep {

    public BannerAssignmentInfoDownloadStep(AssignmentDownloadProcess downloadProcess,
                                     AssignmentDownloadStepData stepData) {
        super(downloadProcess, stepData);
    }

    /**
     * Passed to getMissingAssignmentInfo, so the banner lookup starts only after every
     * missing-info request has answered.
     */
    private void onMissingAssignmentInfoLoaded() {
        getBannerAssignmentInfo();
    }

    private void getBannerAssignmentInfo() {
        getAssignmentClient().requestBannerAssignmentInfo(stepData.sessionId())
                .enqueue(new AssignmentEvent.Listener() {
                    @Override
                    public void onAssignmentEventReceived(AssignmentEvent assignmentEvent) {
                        AssignmentInfoReceivedEvent event = (AssignmentInfoReceivedEvent) assignmentEvent;
                        if (!event.didSucceed()) {
                            onError(event.getError());
                        } else {
                            // The session's context id, compared below without regard to case.
                            String assessmentStateContextID = event.assignmentInfo().getAssessmentStateContextID();
                            List<AssignmentEntryListItem> assignmentEntryList = stepData.assignmentEntryList();
                            if (assignmentEntryList != null && assignmentEntryList.size() > 0) {

                                // The first matching entry wins. The break keeps onFinished from
                                // running more than once.
                                for (AssignmentEntryListItem aeInfo : assignmentEntryList) {
                                    if (aeInfo.getAssignmentInfo() != null
                                            && aeInfo.getAssignmentInfo().getAssessmentStateContextID().equalsIgnoreCase(assessmentStateContextID)) {
                                        stepData.setAssignmentEntry(aeInfo.getEntry());
                                        stepData.setAssignmentInfo(aeInfo.getAssignmentInfo());
                                        onProgress(1.0);
                                        onFinished();
                                        break;
                                    }
                                }
                                // Reached whether or not the loop matched. A null entry at this
                                // point posts the missing event instead of finishing.
                                if (stepData.assignmentEntry() == null) {
                                    BusProvider.post(new AssignmentMissingEvent(assessmentStateContextID));
                                }
                            } else {
                                // With a null or empty list there is nothing to match, so only the
                                // missing event is posted. The step neither finishes nor reports
                                // an error here.
                                BusProvider.post(new AssignmentMissingEvent(assessmentStateContextID));
                            }
                        }
                    }
                });
    }

    /**
     * Requests only the entries whose assignment info is null. The listener is called once: immediately when
     * there are no requests, otherwise after the last response.
     */
    private static void getMissingAssignmentInfo(List<AssignmentEntryListItem> assignmentEntryList,
                                                 Action missingAssignmentListener) {

        // Pairs each entry with its request, so each response is written back to its own entry.
        final List<Pair<AssignmentEntryListItem, AssignmentClient.AssignmentRequest>> requestMap = new ArrayList<>();

        if (assignmentEntryList != null && assignmentEntryList.size() > 0) {
            for (AssignmentEntryListItem aeInfo : assignmentEntryList) {
                if (aeInfo.getAssignmentInfo() == null) {
                    // Requests are only built here. They are enqueued after the loop, so reqCount
                    // is fixed before any response can arrive.
                    AssignmentClient.AssignmentRequest request = getAssignmentClient().requestAssignmentInfo(aeInfo.getEntry(), true);
                    requestMap.add(new Pair<>(aeInfo, request));
                }
            }
        }

        final int reqCount = requestMap.size();

        if (reqCount == 0) {
            missingAssignmentListener.performAction();
        } else {
            // incrementAndGet hands each response a distinct count, so only one callback sees the
            // final value. Example: with 3 requests, the third response sees 3 and calls the
            // listener.
            final AtomicInteger completedReqCount = new AtomicInteger();

            for (Pair<AssignmentEntryListItem, AssignmentClient.AssignmentRequest> req : requestMap) {
                req.second.enqueue((assignmentEvent) -> {
                    AssignmentInfoReceivedEvent event = (AssignmentInfoReceivedEvent) assignmentEvent;
                    // Stores whatever info the event carries, even for a failed response. Every
                    // response counts toward completion, so a failure does not hold back the
                    // listener.
                    req.first.setAssignmentInfo(event.assignmentInfo());
                    final int completed = completedReqCount.incrementAndGet();
                    if (completed == reqCount) {
                        missingAssignmentListener.performAction();
                    }
                });
            }
        }
    }

    @Override
    public Object download(@NonNull Continuation<? super Unit> continuation) {
        onStart();

        // Returns at once; the rest of the step runs from the request callbacks.
        getMissingAssignmentInfo(stepData.assignmentEntryList(), this::onMissingAssignmentInfoLoaded);
        return Unit.INSTANCE;
    }

    /**
     * A cancelled progress event cancels the step; any other progress event finishes it after its
     * progress is forwarded.
     */
    @Subscribe
    public void onAssignmentDownloadProgress(AssignmentDownloadProgressEvent event) {
        onProgress(event.getProgress());

        if (event.isCancelled()) {
            onCancel();
        } else {
            onFinished();
        }
    }
}
