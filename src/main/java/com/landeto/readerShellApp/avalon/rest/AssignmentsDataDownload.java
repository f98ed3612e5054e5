/*
 * Splits the entries into available and restricted ones and starts one AsyncTask per available
 * entry to request its info. Replies are gathered in a synchronized callback that counts down to
 * zero. When the count reaches zero, or when no entry is available, finish appends the restricted
 * entries and hands a single collection to the callback. A failed request uses fallback info when
 * a fallback collection holds some, and otherwise records the error message. Each task listens on
 * the event bus so that a logout cancels it.
 */
package com.landeto.readerShellApp.avalon.rest;

import android.os.AsyncTask;

import com.landeto.common.generalInterfaces.ResultAction;
import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.readerShellApp.avalon.assignment.AssignmentData;
import com.landeto.readerShellApp.avalon.assignment.AssignmentDataCollection;
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError;
import com.landeto.readerShellApp.avalon.events.AssignmentEvent;
import com.landeto.readerShellApp.avalon.events.AssignmentInfoReceivedEvent;
import events.LogoutEvent;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for downloading data for a collection of assignments all together and
 * delivering it as an AssignmentDataCollection to a callback.
 */
public final class AssignmentsDataDownload {

    private final List<AssignmentEntry> assignmentEntries;
    /**
     * Available entries are downloaded. Restricted entries are added to the result with no info once
     * all downloads report.
     */
    private final AssignmentEntryFilter filteredEntries;
    private final AssignmentDataCollection fallbackAssignmentDataCollection;

    private ResultAction<Result> callback;
    /**
     * Number of replies still expected; download sets it from the available count, and each reply
     * decrements it under the object's lock.
     */
    private int entriesToDownload;
    private List<AssignmentData> assignmentsData;

    public AssignmentsDataDownload(
            List<AssignmentEntry> assignmentEntries,
            AssignmentDataCollection fallbackAssignmentDataCollection) {
        this.assignmentEntries = assignmentEntries;
        this.filteredEntries = new AssignmentEntryFilter(this.assignmentEntries);
        this.fallbackAssignmentDataCollection = fallbackAssignmentDataCollection;
    }

    /**
     * The callback must be stored first, because both the empty path below and finish read it.
     * Calling download again resets the counter and the result list.
     */
    public void download(ResultAction<Result> callback) {
        this.callback = callback;

        // A null or empty entry list reports an empty collection at once without starting any
        // task.
        if (this.assignmentEntries == null || assignmentEntries.size() <= 0) {
            AssignmentDataCollection assignmentDataCollection =
                    new AssignmentDataCollection(new ArrayList<AssignmentData>());
            this.callback.performAction(Result.create(assignmentDataCollection));
            return;
        }
        entriesToDownload = filteredEntries.getAvailableEntries().size();
        assignmentsData = new ArrayList<>();

        // With no available entries, no reply would ever bring the count to zero, so finish runs
        // directly. For example, two restricted entries and none available give a collection of
        // those two with null info.
        if (filteredEntries.getAvailableEntries().isEmpty()) {
            this.finish();
        }
        else{
            for (AssignmentEntry assignmentEntry : filteredEntries.getAvailableEntries()) {
                AssignmentDataDownload assignmentDataDownload =
                        new AssignmentDataDownload(assignmentEntry, this);
                assignmentDataDownload.execute();
            }
        }
    }

    /**
     * Synchronized because replies can arrive on several threads; the list add, the decrement and
     * the finish check are not interleaved between threads.
     */
    private synchronized void onAssignmentDataReceived(AssignmentEntry assignmentEntry,
                                                       AssignmentInfo assignmentInfo, AssignmentRetrievalError error) {
        // An error only wins when there is no info: a failed request that found fallback info
        // still stores the entry with that info, and the error message is dropped.
        if (error != null && assignmentInfo == null) {
            assignmentsData.add(new AssignmentData(assignmentEntry, error.getLocalizedMessage()));
        } else {
            assignmentsData.add(new AssignmentData(assignmentEntry, assignmentInfo));
        }

        // Example: three available entries start the count at 3; after the third reply it reaches
        // 0 and finish runs.
        entriesToDownload -= 1;
        if (entriesToDownload <= 0) {
            this.finish();
        }
    }

    /**
     * Returns null when no fallback collection was given, which sends the entry down the
     * error-message branch above.
     */
    private AssignmentInfo retrieveFallbackAssignmentInfo(AssignmentEntry assignmentEntry) {
        if (this.fallbackAssignmentDataCollection == null) {
            return null;
        }
        return this.fallbackAssignmentDataCollection.retrieveAssignmentInfoForEntry(assignmentEntry);
    }

    /**
     * Runs on the thread that delivered the last result, or on the calling thread when nothing was
     * downloaded. Downloaded entries come first, in completion order, followed by the restricted entries
     * with null info.
     */
    private void finish() {
        for(AssignmentEntry assignmentEntry: this.filteredEntries.getRestrictedEntries()) {
            assignmentsData.add(new AssignmentData(assignmentEntry, (AssignmentInfo) null));
        }

        AssignmentDataCollection assignmentDataCollection =
                new AssignmentDataCollection(assignmentsData);
        // The result is always built as a success here; failed entries appear inside the
        // collection rather than as a Result error.
        this.callback.performAction(Result.create(assignmentDataCollection));
    }

    // region AssignmentsDataDownload.Result

    public static class Result {

        private final AssignmentDataCollection assignmentDataCollection;
        private final Throwable error;

        public static Result create(AssignmentDataCollection assignmentDataCollection) {
            return new Result(assignmentDataCollection, null);
        }

        public static Result create(Throwable error) {
            return new Result(null, error);
        }

        public Result(AssignmentDataCollection assignmentDataCollection, Throwable error) {
            this.assignmentDataCollection = assignmentDataCollection;
            this.error = error;
        }

        /**
         * Success depends on the error alone, so a Result with a null collection and no error
         * still counts as succeeded.
         */
        public boolean didSucceed() {
            return this.error() == null;
        }

        public AssignmentDataCollection assignmentDataCollection() {
            return assignmentDataCollection;
        }

        public Throwable error() {
            return error;
        }
    }
    //endregion

    // region AssignmentDataDownload

    private static final class AssignmentDataDownload extends AsyncTask<Void, Void, Void> {

        private final AssignmentEntry assignmentEntry;
        private final AssignmentsDataDownload assignmentsDataDownload;
        /**
         * Guards against unregistering twice, since completion, cancellation and finalization can
         * each trigger unregistration.
         */
        private boolean registered;

        public AssignmentDataDownload(
                AssignmentEntry assignmentEntry,
                AssignmentsDataDownload assignmentsDataDownload) {
            this.assignmentEntry = assignmentEntry;
            this.assignmentsDataDownload = assignmentsDataDownload;

            // Registered so that a logout can cancel the task. Unregistration happens once the
            // task finishes or is cancelled.
            BusProvider.register(this);
            registered = true;
        }

        @Override
        public void finalize() {
            unregisterFromBus();
        }

        @Override
        protected void onPostExecute(Void result) {
            unregisterFromBus();
        }

        @Override
        protected void onCancelled(Void result) {
            unregisterFromBus();
        }

        /**
         * Synchronized so that checking and clearing the registered flag happen together when
         * callers run on different threads.
         */
        private synchronized void unregisterFromBus() {
            if (registered) {
                registered = false;
                BusProvider.unregister(this);
            }
        }

        @Subscribe
        public void onUserLogout(LogoutEvent logoutEvent) {
            // Interrupts the background work if it is running; onCancelled then runs instead of
            // onPostExecute and unregisters the task.
            cancel(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            api.AssignmentClient client = new api.AssignmentClient();
            client.requestAssignmentInfo(assignmentEntry, true).enqueue(new AssignmentEvent.Listener() {
                @Override
                public void onAssignmentEventReceived(AssignmentEvent assignmentEvent) {
                    // The listener assumes the client delivers an AssignmentInfoReceivedEvent; any
                    // other event type would throw a ClassCastException here.
                    AssignmentInfoReceivedEvent event = (AssignmentInfoReceivedEvent) assignmentEvent;
                    if (event.didSucceed()) {
                        assignmentsDataDownload.onAssignmentDataReceived(assignmentEntry, event.assignmentInfo(), null);
                    } else {
                        assignmentsDataDownload.onAssignmentDataReceived(assignmentEntry,
                                assignmentsDataDownload.retrieveFallbackAssignmentInfo(assignmentEntry),
                                event.getError());
                    }
                }
            });
            return null;
        }

    }
    //endregion

}
