/*
 * Lets callers reach the assignment download screen's back button and progress bar through fields
 * instead of repeated lookups. Each inflate overload inflates the layout detached, adds the root
 * to the parent itself when asked, and passes the root to bind. The constructor looks up both
 * views once, and getRoot hands back that same root.
 */
package com.landeto.readerShellApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.landeto.readerShellApp.R;

/**
 * The views of the assignment download screen (R.layout.assignment_download) that
 * AssignmentDownloadFragment sets: the back button and the progress bar.
 */
public final class AssignmentDownloadBinding {
    private final LinearLayout rootView;
    public final ImageButton backButton;
    public final ProgressBar progressBar;

    private AssignmentDownloadBinding(View root) {
        // The cast throws ClassCastException unless the root is a LinearLayout, so bind only fits
        // this layout.
        rootView = (LinearLayout) root;
        backButton = root.findViewById(R.id.back_button);
        // findViewById gives null when the id is absent, so a view from another layout leaves
        // these fields null.
        progressBar = root.findViewById(R.id.progress_bar);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static AssignmentDownloadBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AssignmentDownloadBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; with attachToParent true, addView below
        // needs a non-null parent or it throws NullPointerException.
        View root = inflater.inflate(R.layout.assignment_download, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AssignmentDownloadBinding bind(View root) {
        return new AssignmentDownloadBinding(root);
    }
}
