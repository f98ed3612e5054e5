/*
 * Keeps the welcome layout's views, each found by id once when the binding is made, so the screen
 * code can set them without repeated lookups. inflate builds the view tree unattached and adds it
 * to the parent only when asked. It then hands the root to bind, which also serves a tree inflated
 * by the caller. The root has to be a ConstraintLayout, or the constructor's cast throws
 * ClassCastException. Any id the layout lacks leaves its field null.
 */
package com.landeto.avalonSdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.landeto.avalonSdk.R;

/**
 * The views of the assignment welcome screen (R.layout.welcome_activity) that
 * WelcomeToAssignmentActivity and the welcome screen fillers set.
 */
public final class WelcomeActivityBinding {
    /**
     * The layout's root, returned by getRoot for setContentView or for adding to a parent.
     */
    private final ConstraintLayout rootView;
    public final ImageButton exitButton;
    public final TextView assignmentTitle;
    public final TextView assignmentModeLabel;
    public final TextView welcomeHeading;
    public final LinearLayout conceptsGroup;
    public final TextView conceptCount;
    public final TextView conceptsLabel;
    public final LinearLayout estimateGroup;
    public final TextView remainingTime;
    public final LinearLayout dueDateGroup;
    public final TextView dueDate;
    public final TextView dueTime;
    public final TextView booklessNotice;
    public final Button btnStartQuestions;
    /** The reading option: hidden for assignments without a book, dimmed when bookless. */
    public final LinearLayout bookButton;
    public final Button btnStartReading;

    /**
     * Each lookup searches the whole tree under root, so an id used twice in the layout binds
     * whichever view findViewById reaches first.
     */
    private WelcomeActivityBinding(View root) {
        rootView = (ConstraintLayout) root;
        exitButton = root.findViewById(R.id.exit_button);
        assignmentTitle = root.findViewById(R.id.assignment_title);
        assignmentModeLabel = root.findViewById(R.id.assignment_mode_label);
        welcomeHeading = root.findViewById(R.id.welcome_heading);
        conceptsGroup = root.findViewById(R.id.concepts_group);
        conceptCount = root.findViewById(R.id.concept_count);
        conceptsLabel = root.findViewById(R.id.concepts_label);
        estimateGroup = root.findViewById(R.id.estimate_group);
        remainingTime = root.findViewById(R.id.remaining_time);
        dueDateGroup = root.findViewById(R.id.due_date_group);
        dueDate = root.findViewById(R.id.due_date);
        dueTime = root.findViewById(R.id.due_time);
        booklessNotice = root.findViewById(R.id.bookless_notice);
        btnStartQuestions = root.findViewById(R.id.btn_start_questions);
        bookButton = root.findViewById(R.id.book_button);
        btnStartReading = root.findViewById(R.id.btn_start_reading);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static WelcomeActivityBinding inflate(LayoutInflater inflater) {
        // A null parent leaves the root's layout attributes unresolved against any parent, as a
        // content view needs.
        return inflate(inflater, null, false);
    }

    public static WelcomeActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach false gives the root layout params from that parent
        // without adding it yet.
        View root = inflater.inflate(R.layout.welcome_activity, parent, false);
        // When attachToParent is true the parent must be non-null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The constructor is private, so every binding is made here, from a freshly inflated or a
     * caller's root.
     */
    public static WelcomeActivityBinding bind(View root) {
        return new WelcomeActivityBinding(root);
    }
}
