/*
 * Holds the completed-screen layout's views, each looked up by id once, when the binding is made.
 * inflate inflates the layout unattached, adds the root to the parent only when asked, and then
 * passes the root to bind. bind builds the binding around a root that has already been inflated.
 * The root must be a ScrollView, or the cast in the constructor throws ClassCastException. Because
 * findViewById returns null for an id it does not find, an id the layout lacks leaves its field
 * null.
 */
package com.landeto.avalonSdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landeto.avalonSdk.R;

/**
 * The views of the assignment completed screen (R.layout.activity_assignment_completed) that
 * AssignmentCompletedActivity sets: progress, accuracy, the suggestion and topic lists and the
 * recharge and exit buttons.
 */
public final class ActivityAssignmentCompletedBinding {
    /**
     * The layout's root, which getRoot hands out for setContentView or for adding to a parent.
     */
    private final ScrollView rootView;
    public final TextView tvProgress;
    public final TextView accuracyLabel;
    public final TextView accuracy;
    /** Holds the suggestions' heading and list; hidden for probe-only assignments. */
    public final LinearLayout improvementTextContainer;
    public final LinearLayout improvementSuggestionsContainer;
    public final LinearLayout challengingTopicsContainer;
    public final Button btnStartRecharge;
    public final Button btnExit;

    /**
     * Private, so a binding comes only from bind or inflate.
     */
    private ActivityAssignmentCompletedBinding(View root) {
        rootView = (ScrollView) root;
        tvProgress = root.findViewById(R.id.tv_progress);
        accuracyLabel = root.findViewById(R.id.accuracy_label);
        accuracy = root.findViewById(R.id.accuracy);
        improvementTextContainer = root.findViewById(R.id.improvement_text_container);
        improvementSuggestionsContainer = root.findViewById(R.id.improvement_suggestions_container);
        challengingTopicsContainer = root.findViewById(R.id.challenging_topics_container);
        btnStartRecharge = root.findViewById(R.id.btn_start_recharge);
        btnExit = root.findViewById(R.id.btn_exit);
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityAssignmentCompletedBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout attributes have nothing to resolve against, which
        // suits a screen's content view.
        return inflate(inflater, null, false);
    }

    public static ActivityAssignmentCompletedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attach false so the root's layout params come from it, while
        // any adding is done below.
        View root = inflater.inflate(R.layout.activity_assignment_completed, parent, false);
        // attachToParent true needs a non-null parent, or addView throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Suits a root that was inflated from this layout elsewhere.
     */
    public static ActivityAssignmentCompletedBinding bind(View root) {
        return new ActivityAssignmentCompletedBinding(root);
    }
}
