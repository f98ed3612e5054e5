/*
 * Shows the recharge welcome screen and sends the user into a recharge session in reader or probe
 * mode, or back to the library. A caller builds the launch intent with getIntent, which packs the
 * assignment type as its enum name along with the bookless flag. onCreate reads both values back
 * to hide or disable the start reading button. It then fires an open event, calls two AvalonCore
 * cache methods and tracks an analytics event, and wires the three buttons along the way.
 */
package com.landeto.readerShellApp.avalon.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.models.AVAssignmentType;
import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.booksLibrary.viewControllers.LibraryActivity;

import analytics.Analytics;
import assignment.launch.LaunchMode;
import events.ActivityOpenEvent;
import events.EventDispatcher;

/**
 * Controller for activity_welcome_to_recharge.xml
 */
public final class WelcomeToRechargeActivity extends AppCompatActivity {

    private static final String ASSIGNMENT_TYPE_EXTRA_KEY = "assignmentTypeExtraKey";
    private static final String ASSIGNMENT_IS_BOOKLESS = "assignmentIsBookless";

    /**
     * assignmentType must be non-null, since name() is called on it. Storing the enum name lets
     * onCreate rebuild it with valueOf, so the string always matches a constant when the intent
     * came from here.
     */
    public static Intent getIntent(Context activity, AVAssignmentType assignmentType, boolean assignmentIsBookless) {
        Bundle bundle = new Bundle();
        bundle.putString(ASSIGNMENT_TYPE_EXTRA_KEY, assignmentType.name());
        bundle.putBoolean(ASSIGNMENT_IS_BOOKLESS, assignmentIsBookless);

        Intent intent = new Intent(activity, WelcomeToRechargeActivity.class);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_to_recharge);

        final Button startReadingButton = (Button) findViewById(R.id.start_reading_review);
        final Button startReviewQuestionsButton = (Button) findViewById(R.id.start_review_questions);
        final Button exitButton = (Button) findViewById(R.id.exit_button);
        final TextView assignmentTypeLabel = (TextView) findViewById(R.id.tv_assignment_type);
        final TextView disabledReadingWarning = (TextView) findViewById(R.id.tv_disabled_reading_warning);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.containsKey(ASSIGNMENT_TYPE_EXTRA_KEY)) {
            // valueOf throws IllegalArgumentException for a string that names no constant, so an
            // intent built elsewhere with a different type string crashes here.
            AVAssignmentType assignmentType = AVAssignmentType.valueOf(bundle.getString(ASSIGNMENT_TYPE_EXTRA_KEY));

            if (assignmentType == AVAssignmentType.A2) {
                // INVISIBLE keeps the button's layout space, so the other buttons do not shift;
                // the bookless block below can still enable the hidden button.
                startReadingButton.setVisibility(View.INVISIBLE);
                assignmentTypeLabel.setText(getString(R.string.assignment_type_ala_recharge));
            }
        }

        // When the key is absent, the button and warning keep their layout defaults. When it is
        // true, the button is disabled at half alpha and the warning shows; when false, both are
        // restored.
        if (bundle != null && bundle.containsKey(ASSIGNMENT_IS_BOOKLESS)) {
            final boolean assignmentIsBookless = bundle.getBoolean(ASSIGNMENT_IS_BOOKLESS, false);

            if (assignmentIsBookless) {
                disabledReadingWarning.setVisibility(View.VISIBLE);
                startReadingButton.setEnabled(false);
                startReadingButton.setAlpha(0.5f);
            } else {
                disabledReadingWarning.setVisibility(View.GONE);
                startReadingButton.setEnabled(true);
                startReadingButton.setAlpha(1f);
            }
        }

        EventDispatcher.dispatch(new ActivityOpenEvent());

        AvalonCore.getInstance().refreshPdfMaps();
        AvalonCore.getInstance().clearCachedProbes();

        /* Event Listeners */
        startReadingButton.setOnClickListener(v -> {
            AvalonCore.getInstance().launchRecharge(LaunchMode.READER, WelcomeToRechargeActivity.this);
        });
        startReviewQuestionsButton.setOnClickListener(v -> {
            AvalonCore.getInstance().launchRecharge(LaunchMode.PROBE, WelcomeToRechargeActivity.this);
        });

        Analytics.getInstance(WelcomeToRechargeActivity.this).track(
                Analytics.AnalyticsEvents.welcomeScreenOpened(WelcomeToRechargeActivity.this));

        exitButton.setOnClickListener(v -> {
            finish();
            // Navigate back to the library
            Intent intent = new Intent(this, LibraryActivity.class);
            // CLEAR_TOP removes any activities above an existing LibraryActivity in its task, so
            // the user lands on the library rather than on a new copy stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }
}
