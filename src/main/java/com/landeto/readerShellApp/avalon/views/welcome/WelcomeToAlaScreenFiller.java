/*
 * Fills the welcome screen for the A2 type with the ALA label and hides the start reading button
 * after the shared filling.
 */
package com.landeto.readerShellApp.avalon.views.welcome;

import android.view.View;

import com.landeto.readerShellApp.R;

/**
 * Fills the welcome screen for ALA assignments and hides the start reading button.
 */
final class WelcomeToAlaScreenFiller extends WelcomeScreenFiller {

    protected WelcomeToAlaScreenFiller(WelcomeToAssignmentActivity context, WelcomeToAssignmentActivity.Parameters parameters) {
        super(context, parameters);
    }

    @Override
    public void fillScreen() {
        super.fillScreen();

        // The base method sets the button's enabled state and alpha but never its visibility, so
        // this INVISIBLE holds whether or not the assignment is bookless.
        welcomeActivity.buttonStartReading.setVisibility(View.INVISIBLE);
    }

    @Override protected int assignmentTypeLabelResId() {
        return R.string.assignment_welcome_ala_label;
    }
}
