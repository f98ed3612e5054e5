package com.landeto.readerShellApp.avalon.views.welcome;

import com.landeto.readerShellApp.R;

/**
 * Fills the welcome screen for SmartBook assignments.
 */
final class WelcomeToSmartbookScreenFiller extends WelcomeScreenFiller{


    protected WelcomeToSmartbookScreenFiller(WelcomeToAssignmentActivity context, WelcomeToAssignmentActivity.Parameters parameters) {
        super(context, parameters);
    }

    /**
     * Adds nothing to the base fill. SmartBook screens use it unchanged.
     */
    @Override
    public void fillScreen() {
        super.fillScreen();

    }


    /**
     * Prefixes the assignment mode text for SmartBook assignments.
     */
    @Override protected int assignmentTypeLabelResId() {
        return R.string.assignment_welcome_sb_label;
    }
}
