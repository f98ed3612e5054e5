/*
 * Holds the views of one inflated assignment row, looked up once in the constructor so the adapter
 * can fill them for each row it binds. inflate inflates the layout detached, adds the root to the
 * parent only when asked, and passes it to bind. assignmentItem is the root itself, so the row and
 * getRoot refer to one view.
 */
package com.landeto.readerShellApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landeto.common.view.downloadView.MheDownloadView;
import com.landeto.readerShellApp.R;

/**
 * The views of one assignment row (R.layout.assignment_list_item) that AssignmentListAdapter
 * sets: the To Do mark, title, type, dates, completion state and download control; the row itself
 * takes the taps.
 */
public final class AssignmentListItemBinding {
    private final LinearLayout rootView;
    public final LinearLayout assignmentItem;
    public final TextView todoIndicator;
    public final TextView assignmentTitle;
    public final TextView assignmentType;
    public final TextView assignmentStart;
    public final TextView assignmentDue;
    public final TextView assignmentProgressStatus;
    public final MheDownloadView downloadView;

    private AssignmentListItemBinding(View root) {
        // The cast throws ClassCastException unless the root of the layout is a LinearLayout.
        rootView = (LinearLayout) root;
        // The same object as rootView, made public so a click listener can be set on the whole
        // row.
        assignmentItem = rootView;
        todoIndicator = root.findViewById(R.id.assignment_todo_indicator);
        assignmentTitle = root.findViewById(R.id.assignment_title);
        assignmentType = root.findViewById(R.id.assignment_type);
        assignmentStart = root.findViewById(R.id.assignment_time_start);
        assignmentDue = root.findViewById(R.id.assignment_time_due);
        assignmentProgressStatus = root.findViewById(R.id.assignment_progress_status);
        // Any id missing from the layout leaves its field null rather than failing here.
        downloadView = root.findViewById(R.id.assignment_download_view);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static AssignmentListItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. When attachToParent is true, the parent
        // must be non-null for addView below.
        View root = inflater.inflate(R.layout.assignment_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AssignmentListItemBinding bind(View root) {
        return new AssignmentListItemBinding(root);
    }
}
