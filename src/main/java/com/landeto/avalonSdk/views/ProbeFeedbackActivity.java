/*
 * Shows a feedback form where the user picks one of four tagged reasons and may type a comment,
 * enabling the submit button only when the choice and comment are acceptable. onCreate wires the
 * radio group, the four radio buttons, the comment field and the buttons, storing the views in
 * fields that validateFeedback later reads; validateFeedback runs whenever the comment text
 * changes. Radio-change and submit handling are done by separate listener classes that receive
 * this activity. onCreate, onStart and onStop also report to TraceMachine and
 * ApplicationStateMonitor.
 */
package com.landeto.avalonSdk.views;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.landeto.avalonSdk.R;
import com.landeto.common.utils.MHEDeviceUtils;
import com.landeto.ePubReader.android.viewRenderer.utils.EdgeToEdgeDelegateKt;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;
import com.newrelic.agent.android.tracing.TraceMachine;

import java.util.ArrayList;

@Instrumented
public class ProbeFeedbackActivity extends AppCompatActivity implements TraceFieldInterface {
    /**
     * Tags are attached to the radio buttons in this order, so index 3, "other", is the position
     * validateFeedback treats as needing a comment.
     */
    public static final String[] FEEDBACK_TAGS = new String[] {"correct_answer_not_accepted", "typo_or_grammatical_error", "resource_unrelated_to_question", "other"};
    public RadioGroup feedbackRadioGroup;
    /**
     * Filled in onCreate in FEEDBACK_TAGS order; validateFeedback reads positions 0 to 3 directly,
     * so it must not run before all four buttons are added.
     */
    public final ArrayList<RadioButton> responseButtons = new ArrayList<>(4);
    public TextInputLayout editLayout;
    public TextInputEditText editText;
    public Button submitButton;
    public Trace _nr_trace;

    public ProbeFeedbackActivity() {
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        this._nr_trace = trace;
    }

    // The "other" response requires a non-empty comment before submitting.
    public static void validateFeedback(ProbeFeedbackActivity activity) {
        // Maps the checked button's view id back to its position in responseButtons; if no button
        // matches, as when nothing is checked, the index becomes -1 and submission is allowed.
        int checkedRadioButtonId = activity.feedbackRadioGroup.getCheckedRadioButtonId();
        int selectedIndex = 0;
        while (true) {
            if (selectedIndex >= 4) {
                selectedIndex = -1;
                break;
            }
            if (activity.responseButtons.get(selectedIndex).getId() == checkedRadioButtonId) {
                break;
            }
            selectedIndex++;
        }
        // Example: with "other" checked and the comment empty, the error shows and submit is
        // disabled; typing one character reruns this through the text watcher and re-enables
        // submit.
        if (selectedIndex == 3 && activity.editText.getText().length() == 0) {
            activity.editLayout.setError(activity.getResources().getText(R.string.feedback_error));
            activity.editLayout.setErrorEnabled(true);
            activity.submitButton.setEnabled(false);
        } else {
            activity.editLayout.setError(null);
            activity.editLayout.setErrorEnabled(false);
            activity.submitButton.setEnabled(true);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        TraceMachine.startTracing("ProbeFeedbackActivity");
        // Retry until the trace method is entered.
        while (true) {
            try {
                TraceMachine.enterMethod(null, "ProbeFeedbackActivity#onCreate", null);
                break;
            } catch (NoSuchFieldError e) {
            }
        }
        // The theme must be chosen before super.onCreate and setContentView so the inflated views
        // use it; tablets get the dialog theme.
        this.setTheme(MHEDeviceUtils.isTablet(this) ? R.style.AppTheme_Dialog : R.style.AppTheme);
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_probe_feedback);
        EdgeToEdgeDelegateKt.edgeToEdgeSystemBars(this, this.findViewById(R.id.probe_feedback_root));
        this.feedbackRadioGroup = (RadioGroup)this.findViewById(R.id.feedback_radio);
        this.feedbackRadioGroup.setOnCheckedChangeListener(new FeedbackRadioListener(this));
        RadioButton responseButton = (RadioButton)this.findViewById(R.id.feedback_response1);
        responseButton.setTag(FEEDBACK_TAGS[0]);
        this.responseButtons.add(responseButton);
        RadioButton nextButton = (RadioButton)this.findViewById(R.id.feedback_response2);
        nextButton.setTag(FEEDBACK_TAGS[1]);
        this.responseButtons.add(nextButton);
        responseButton = (RadioButton)this.findViewById(R.id.feedback_response3);
        responseButton.setTag(FEEDBACK_TAGS[2]);
        this.responseButtons.add(responseButton);
        responseButton = (RadioButton)this.findViewById(R.id.feedback_response_other);
        responseButton.setTag(FEEDBACK_TAGS[3]);
        this.responseButtons.add(responseButton);
        this.editLayout = (TextInputLayout)this.findViewById(R.id.feedback_editlayout);
        // The counter limit and the LengthFilter below both use 750, so typed text can never push
        // the counter past its maximum.
        this.editLayout.setCounterMaxLength(750);
        this.editText = (TextInputEditText)this.findViewById(R.id.feedback_edittext);
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateFeedback(ProbeFeedbackActivity.this);
            }
        });
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(750)};
        this.editText.setFilters(filters);
        ((Button)this.findViewById(R.id.cancel_button)).setOnClickListener(v -> finish());
        this.submitButton = (Button)this.findViewById(R.id.submit_button);
        this.submitButton.setOnClickListener(new FeedbackSubmitListener(this));
        if (MHEDeviceUtils.isTablet(this)) {
            this.getWindow().setSoftInputMode(2);
        }

        // Pairs with the enterMethod call at the top, ending the traced span for onCreate.
        TraceMachine.exitMethod();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs after super.onStart so the monitor is told once the activity has started; onStop
        // mirrors this with activityStopped.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public final void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
