/*
 * Wraps the list header layout, whose root is itself the TextView, so sectionTitle and getRoot
 * return the same view and bind needs no child lookup.
 */
package com.landeto.readerShellApp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landeto.readerShellApp.R;

/**
 * The section title row of the assignment list (R.layout.assignment_list_header).
 */
public final class AssignmentListHeaderBinding {
    private final TextView rootView;
    public final TextView sectionTitle;

    private AssignmentListHeaderBinding(View root) {
        rootView = (TextView) root;
        // The root is the title, so no findViewById is needed.
        sectionTitle = rootView;
    }

    public TextView getRoot() {
        return rootView;
    }

    public static AssignmentListHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached; attaching happens only through addView below, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.assignment_list_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AssignmentListHeaderBinding bind(View root) {
        return new AssignmentListHeaderBinding(root);
    }
}
