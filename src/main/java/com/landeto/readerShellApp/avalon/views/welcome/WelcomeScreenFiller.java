/*
 * Fills the shared widgets of WelcomeToAssignmentActivity from its launch Parameters, using one
 * subclass per assignment type chosen by create. fillScreen writes the title and a mode line. It
 * sets a heading and concept count that differ between a first and a repeat launch, and the
 * bookless state of the reading button. It also writes the remaining time and due date taken from
 * WelcomeScreenData. Subclasses supply the type label and may adjust the screen after calling it.
 */
package com.landeto.readerShellApp.avalon.views.welcome;

import android.view.View;

import com.landeto.avalonSdk.models.events.enums.AvalonAssignmentMode;
import com.landeto.readerShellApp.R;

/**
 * Fills the welcome screen for a specific assignment type.
 */
abstract class WelcomeScreenFiller  {

    protected final WelcomeToAssignmentActivity welcomeActivity;
    protected final WelcomeToAssignmentActivity.Parameters parameters;

    public static WelcomeScreenFiller create(WelcomeToAssignmentActivity context,
                                             WelcomeToAssignmentActivity.Parameters parameters) {
        // The type is upper-cased first, so "smartbook" and "SmartBook" both pick the SmartBook
        // filler. A null type throws NullPointerException, and an unknown one throws
        // IllegalArgumentException out of the activity's onCreate.
        switch (parameters.assignmentType().toUpperCase()) {
            case "SMARTBOOK": return new WelcomeToSmartbookScreenFiller(context, parameters);
            case "A2": return new WelcomeToAlaScreenFiller(context, parameters);
            default: throw new IllegalArgumentException("Assignment of unknown type passed to the Welcome screen.");
        }
    }

    protected WelcomeScreenFiller(WelcomeToAssignmentActivity context, WelcomeToAssignmentActivity.Parameters parameters) {
        this.welcomeActivity = context;
        this.parameters = parameters;
    }

    /**
     * Fill welcome screen for given assignment type and assignment mode.
     */
    public void fillScreen() {

        // assignment title and assignment mode text are not platform specific
        welcomeActivity.assignmentTitle.setText(parameters.assignmentTitle());
        welcomeActivity.assignmentMode.setText(generateAssignmentModeText());

        WelcomeScreenData screenData = WelcomeScreenData.create(parameters);
        // Once any question was answered, the count shows a completion ratio. conceptLabel is only
        // set on the first-launch branch, so on a relaunch it keeps its layout text.
        if(screenData.getWasAnyQuestionAnswered()) {
            welcomeActivity.titleView.setText(welcomeActivity.getString(R.string.assignment_welcome_heading_relaunch));
            welcomeActivity.numberOfConcepts.setText(screenData.formatCompletionRatio(welcomeActivity));
        }
        else {
            welcomeActivity.titleView.setText(welcomeActivity.getString(R.string.assignment_welcome_heading_first_launch));
            welcomeActivity.numberOfConcepts.setText(Integer.toString(screenData.getTotalConcepts()));
            welcomeActivity.conceptLabel.setText(R.string.assignment_welcome_concepts_label);
        }

        if (parameters.isBookless()) {
            welcomeActivity.disabledReadingWarning.setVisibility(View.VISIBLE);
            welcomeActivity.buttonStartReading.setEnabled(false);
            welcomeActivity.buttonStartReading.setAlpha(0.5f);
        } else {
            welcomeActivity.disabledReadingWarning.setVisibility(View.GONE);
            welcomeActivity.buttonStartReading.setEnabled(true);
            welcomeActivity.buttonStartReading.setAlpha(1f);
        }

        welcomeActivity.estimatedTime.setText(screenData.formatRemainingTime(welcomeActivity));
        welcomeActivity.dueDateText.setText(screenData.getFormattedDueDate());
        welcomeActivity.dueTimeText.setText(screenData.getFormattedDueTime());
    }

    /**
     * Joins the subclass's type label, a space and the mode label, for example the SmartBook label
     * followed by the review label. A mode other than NEW_MATERIAL or REVIEW leaves just the type
     * label and a trailing space.
     */
    private String generateAssignmentModeText() {
        StringBuilder assignmentModeBuilder = new StringBuilder();
        assignmentModeBuilder.append(welcomeActivity.getString(assignmentTypeLabelResId())).append(" ");

        if (parameters.getAssignmentMode() == AvalonAssignmentMode.NEW_MATERIAL) {
            assignmentModeBuilder.append(welcomeActivity.getString(R.string.assignment_welcome_assignment_label));
        } else if (parameters.getAssignmentMode() == AvalonAssignmentMode.REVIEW) {
            assignmentModeBuilder.append(welcomeActivity.getString(R.string.assignment_welcome_review_label));
        }

        return assignmentModeBuilder.toString();
    }

    protected abstract int assignmentTypeLabelResId();
}
