/*
 * Handles the feedback screen's submit click. It shows a confirmation toast, reads the checked
 * radio button's tag and the typed comment, and sends them as a feedback event when an assessment
 * state manager exists. It then finishes the activity.
 */
package com.landeto.avalonSdk.views;

import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.landeto.avalonSdk.R;
import com.landeto.avalonSdk.assessmentState.AssessmentStateCallback;
import com.landeto.avalonSdk.assessmentState.AssessmentStateManager;
import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.models.events.eventGenerator.AvalonEventGenerator;
import com.landeto.avalonSdk.models.events.eventGenerator.AvalonFeedbackEventGenerator;

/**
 * This class listens to the submit button clicks. It collects feedback and submits the event
 */
public final class FeedbackSubmitListener implements View.OnClickListener {

    public final ProbeFeedbackActivity activity;

    public FeedbackSubmitListener(ProbeFeedbackActivity activity){ this.activity = activity; }

    @Override
    public void onClick(View v) {
        final ProbeFeedbackActivity activity = this.activity;

        // The toast appears before any event is generated, and it appears even when no manager
        // exists.
        Toast.makeText(activity, activity.getResources().getText(R.string.feedback_submitted), Toast.LENGTH_SHORT).show();

        // find out what Radio Button is checked and what its value
        final int checkedId = activity.feedbackRadioGroup.getCheckedRadioButtonId();
        // Stays null when no radio button is checked, since getCheckedRadioButtonId then returns
        // -1, or when no entry in responseButtons has the checked id.
        String checkedValue = null;
        for (final RadioButton feedbackButton : activity.responseButtons) {
            if (feedbackButton.getId() == checkedId) {
                // Each button's tag holds its feedback value; a checked button without a tag
                // throws NullPointerException here.
                checkedValue = feedbackButton.getTag().toString();
                break;
            }
        }
        final String feedbackValue = checkedValue;

        final String userInput = activity.editText.getText().toString();

        final AssessmentStateManager asm = AvalonCore.instance().getAssessmentStateManager();
        // Without a manager the event is skipped, but the activity still finishes.
        if (asm != null) {
            final AvalonEventGenerator.Data consumptionData = AvalonCore.instance().avalonProbeConsumptionDelegate().eventData;
            final AvalonFeedbackEventGenerator evngen = new AvalonFeedbackEventGenerator(consumptionData, feedbackValue, userInput);
            final AssessmentStateCallback asmcb = new AssessmentStateCallback(asm, 0);

            evngen.generateEvent(asmcb);
        }

        activity.finish();
    }
}
