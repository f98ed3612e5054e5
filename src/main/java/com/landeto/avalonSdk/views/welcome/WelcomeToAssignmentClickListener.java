/*
 * Serves every button on the welcome-to-assignment screen with one listener class. The type code
 * passed at construction picks the static activity method to call with the activity and clicked
 * view.
 */
package com.landeto.avalonSdk.views.welcome;

import android.view.View;

public final class WelcomeToAssignmentClickListener implements View.OnClickListener {

    public final WelcomeToAssignmentActivity activity;
    public final int type;

    public WelcomeToAssignmentClickListener(WelcomeToAssignmentActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                WelcomeToAssignmentActivity.onExitClicked(activity, view);
                break;
            case 1:
                WelcomeToAssignmentActivity.onQuestionsClicked(activity, view);
                break;
            // Any type other than 0 or 1 lands here, so only those two values select the exit and
            // questions handlers.
            default:
                WelcomeToAssignmentActivity.onReadingClicked(activity, view);
                break;
        }
    }
}
