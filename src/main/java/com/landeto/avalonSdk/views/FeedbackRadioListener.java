package com.landeto.avalonSdk.views;

import android.widget.RadioGroup;

/**
 * This class listens to radio group selection changes in the feedback screen
 */
public final class FeedbackRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final ProbeFeedbackActivity activity;

    public FeedbackRadioListener(ProbeFeedbackActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Submit and free-text input stay disabled until a radio option is chosen; any selection
        // change enables both.
        activity.submitButton.setEnabled(true);
        activity.editText.setEnabled(true);
        ProbeFeedbackActivity.validateFeedback(activity);
    }
}
