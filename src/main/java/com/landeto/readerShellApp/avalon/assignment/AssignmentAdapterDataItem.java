/*
 * Binds one assignment entry into the shared card layout and routes its taps back to the adapter.
 * configureViewHolder fills in the title, dates, type label and completion status. It picks the
 * download view state from the adapter's status table and derives the downloading flag from the
 * adapter's running-download map. Starting a download records its DownloadInfo in that map;
 * stopping goes through the adapter's cancelDownloadInProgress, which removes the map entry.
 */
package com.landeto.readerShellApp.avalon.assignment;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import state.AssignmentCompletionState;
import com.landeto.common.view.downloadView.MheDownloadView;
import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class AssignmentAdapterDataItem extends AssignmentAdapterItem {
	private static final String TAG = "AssignmentAdapterDataItem";


    /* == Factory == */

    public AssignmentAdapterDataItem(AssignmentAdapter adapter, DownloadInfo downloadInfo) {
        super(adapter, downloadInfo);
    }


    /* == Class Methods == */

    private void onItemClick(int position, View view) {
        // The row and the completed download icon both lead to the adapter's itemTapped, which
        // checks availability and due date.
        assignmentAdapter.itemTapped(position, this);
    }

    /**
     * Formats a date in the "MM/dd/yy, h:mm aa" format using the US locale.
     *
     * @param date The date to be formatted.
     * @return The formatted date string, or null if the input date is null.
     */
    private String convertDateToOurFormat(Date date) {
        String convertedDate = null;
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy, h:mm aa", Locale.US);
            convertedDate = sdf.format(date);
        }

        return convertedDate;
    }


    /* == Public Methods == */

    @Override
    public void configureViewHolder(final AssignmentAdapter.AssignmentViewHolder holder, final int position, List<AssignmentAdapterItem> entryList) {
        // The list item records the position of its latest bind.
        entryItem.setPosition(position);
        // Rows found in entryList (the All section) hide the progress container; To Do rows show
        // it.
        if (entryList.contains(this)) {
            holder.progressContainer.setVisibility(View.GONE);
        } else {
            holder.progressContainer.setVisibility(View.VISIBLE);
        }

        holder.assignmentSectionTitle.setVisibility(View.GONE);
        holder.assignmentItem.setVisibility(View.VISIBLE);

        AssignmentEntry entry = getAssignmentEntryListItem().getEntry();

        holder.setAssignmentPictureVisible(entry.getType());

        AssignmentStatusTable statusTable = AssignmentAdapter.statusTable();
        // The status is chosen on each bind. Any status other than the three below leaves the
        // download view's state as it was.
        AssignmentStatus status = statusTable.getStatus(holder, assignmentAdapter,
                getAssignmentEntryListItem());
        if (status instanceof AssignmentStatusDownloaded) {
            holder.mheDownloadView.setState(MheDownloadView.State.COMPLETE);
        } else if (status instanceof AssignmentStatusNotDownloaded) {
            holder.mheDownloadView.setState(MheDownloadView.State.NOT_STARTED);
        } else if (status instanceof AssignmentStatusDownloading) {
            holder.mheDownloadView.setState(MheDownloadView.State.PROCESSING);
        }

        holder.assignmentTitle.setText(entry.getTitle());
        // The raw start date is set first so it stays visible if parsing throws. The due date is
        // cleared first so a failed parse leaves it empty.
        holder.assignmentStart.setText(entry.getStartDate());
        holder.assignmentDue.setText("");
        try {
            // Parsed dates are shown in MM/dd/yy, h:mm aa form. A null parsed date yields null
            // text.
            holder.assignmentDue.setText(convertDateToOurFormat(entry.getParsedDueDate()));
            holder.assignmentStart.setText(convertDateToOurFormat(entry.getParsedStartDate()));
        } catch (Exception e) {
            Log.e(TAG, "AssignmentAdapter onBindViewHolder date err: " + e.getMessage());
        }

        showAssignmentCompletionState(getAssignmentEntryListItem().getAssignmentCompletionState(), holder.assignmentProgressStatus);

        // position is captured at bind time, so the listener uses this bind's combined-list index.
        holder.assignmentItem.setOnClickListener(view -> onItemClick(position, view));

        DownloadInfo downloadInfo = assignmentAdapter.runningDownloadInfoMap().get(getAssignmentEntryListItem());

        // The row counts as downloading only when the shared map holds a process for it that has
        // not finished.
        boolean downloading = (downloadInfo != null) && (downloadInfo.getDownloadProcess() != null) &&
                !downloadInfo.getDownloadProcess().isFinished();

        setDownloading(downloading);

        status.setupDownloadIcon(this, downloadInfo);

        holder.mheDownloadView.setOnClickListeners(new MheDownloadView.OnClickListeners() {
            @Override
            public void onCompletedClicked(MheDownloadView mheDownloadView2) {
                assignmentAdapter.itemTapped(position, AssignmentAdapterDataItem.this);
            }

            @Override
            public void onStartClicked(MheDownloadView mheDownloadView2) {
                // Guarded so that a second start click during a download does nothing. The new
                // DownloadInfo goes into the shared map so later binds and the adapter see it.
                if (!isDownloading()) {
                    DownloadInfo downloadInfo = startDownLoad();
                    assignmentAdapter.runningDownloadInfoMap().put(getAssignmentEntryListItem(), downloadInfo);
                }
            }

            @Override
            public void onStopClicked(MheDownloadView mheDownloadView2) {
                if (isDownloading()) {
                    assignmentAdapter.cancelDownloadInProgress(position, AssignmentAdapterDataItem.this);
                }
            }
        });

        holder.assignmentItem.invalidate();
    }

    /**
     * completionState must not be null. activity comes from the base item, which the adapter sets
     * when it builds the item.
     */
    public void showAssignmentCompletionState(AssignmentCompletionState completionState, TextView view) {
        int assignmentStatusRedColorId= R.color.spec_c6;
        // Alert states are shown in red; all others use spec_c6.
        if (completionState.isAlert()) {
            assignmentStatusRedColorId = R.color.app_red;
        }

        view.setTextColor(ContextCompat.getColor(activity, assignmentStatusRedColorId));
        view.setVisibility(View.VISIBLE);

        // UNDETERMINED takes its text from the static undeterminedText rather than from the state itself.
        if (completionState == AssignmentCompletionState.UNDETERMINED) {
            view.setText(AssignmentCompletionState.undeterminedText(activity));
        } else {
            view.setText(completionState.getDisplayText(activity));
        }
    }

}
