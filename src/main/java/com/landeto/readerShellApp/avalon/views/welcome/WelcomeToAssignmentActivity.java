/*
 * Shows the welcome screen before a SmartBook or A2 assignment and starts it in reader or probe
 * mode, or returns to the library. A caller builds the launch intent with Parameters.createIntent.
 * onCreate inflates the layout, caches the widgets in package-visible fields, wires the buttons
 * and hands those fields to a WelcomeScreenFiller chosen from the parameters' type. Both start
 * buttons dispatch an AssignmentStartEvent before asking AvalonCore to launch, and the exit button
 * and back key share one path to LibraryActivity.
 */
package com.landeto.readerShellApp.avalon.views.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.models.events.enums.AvalonAssignmentMode;
import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.application.ReaderApplication;
import com.landeto.readerShellApp.base.BaseActivity;
import com.landeto.readerShellApp.booksLibrary.viewControllers.LibraryActivity;

import java.util.Date;

import analytics.Analytics;
import assignment.launch.LaunchMode;
import events.AssignmentStartEvent;
import events.EventDispatcher;

/**
 * Controller for activity_welcome_to_smartbook.xml
 */
public final class WelcomeToAssignmentActivity extends BaseActivity {


    /**
     * These fields are written by setupScreen and read directly by the WelcomeScreenFiller classes
     * in this package, so they stay null until setupScreen has run.
     */
    protected Button buttonExit;
    protected Button buttonStartReading;
    protected Button buttonStartQuestions;
    protected TextView assignmentTitle;
    protected TextView assignmentMode;
    protected TextView estimatedTime;
    protected TextView numberOfConcepts;
    protected TextView conceptLabel;
    protected TextView titleView;
    protected TextView dueDateText;
    protected TextView dueTimeText;
    protected TextView disabledReadingWarning;

    private void setupScreen() {
        assignmentMode = (TextView) findViewById(R.id.assignment_mode);
        titleView = (TextView) findViewById(R.id.welcome_text_title);
        assignmentTitle = (TextView) findViewById(R.id.assignment_title);
        numberOfConcepts = (TextView) findViewById(R.id.number_of_concepts);
        conceptLabel = (TextView) findViewById(R.id.concept_label);
        estimatedTime = (TextView) findViewById(R.id.estimated_time);
        dueDateText = (TextView) findViewById(R.id.due_date_text);
        dueTimeText = (TextView) findViewById(R.id.due_time_text);

        disabledReadingWarning = (TextView) findViewById(R.id.tv_disabled_reading_warning);
        buttonStartReading = (Button) findViewById(R.id.btn_start_reading);
        buttonStartQuestions = (Button) findViewById(R.id.btn_start_questions);
        buttonExit = (Button) findViewById(R.id.exit_button);

    }

    private void startAssignment(LaunchMode mode) {
        EventDispatcher.dispatch(new AssignmentStartEvent());
        // Passes this::finish as a callback to launchAssignment, along with this activity.
        AvalonCore.getInstance().launchAssignment(mode, this::finish, this);
    }

    void backAction() {
        onBackPressed();
    }

    /**
     * super is not called, so the default back handling is replaced. The screen finishes and
     * LibraryActivity is started with CLEAR_TOP and SINGLE_TOP, which reuses a library already on
     * the stack and removes whatever sits above it instead of creating a new one.
     */
    @Override public void onBackPressed() {
        finish();
        // Navigate back to the library
        Intent intent = new Intent(ReaderApplication.getAppContext(), LibraryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_to_smartbook);
        // setupScreen must follow setContentView so that findViewById finds the views. It must
        // also precede the filler, which dereferences the fields.
        setupScreen();
        /* Event Listeners */
        buttonStartQuestions.setOnClickListener(view -> startQuestions());
        buttonStartReading.setOnClickListener(view -> startReading());
        buttonExit.setOnClickListener(view -> backAction());

        // An intent with a missing or unknown assignment type throws here, since create accepts
        // only SMARTBOOK and A2.
        WelcomeScreenFiller filler = WelcomeScreenFiller.create(this, Parameters.createFromIntent(getIntent()));
        filler.fillScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // appAnalytics comes from BaseActivity; the event is tracked on every resume, including
        // the first one after onCreate.
        appAnalytics.track(Analytics.AnalyticsEvents.welcomeScreenResumed(this));

    }


    void startQuestions() {
        startAssignment(LaunchMode.PROBE);
    }

    void startReading() {
        startAssignment(LaunchMode.READER);
    }

    /**
     * Launch parameters of the welcome screen, passed as intent extras.
     */
    public static class Parameters {

        private static final String ASSIGNMENT_MODE_KEY = "assignment_mode";
        private static final String ASSIGNMENT_TITLE_KEY = "assignment_title";
        private static final String DUE_DATE_KEY = "due_date";
        private static final String ASSIGNMENT_TYPE_KEY = "assignment_type";
        private static final String NUMBER_OF_LOS_KEY = "number_of_los";
        /**
         * These keys are shared by createIntent and createFromIntent, so both directions stay in
         * step only while each value is used as it stands.
         */
        private static final String ASSIGNMENT_IS_BOOKLESS = "assignemnt_bookless";

        /**
         * Parsed lazily from assignmentModeString by getAssignmentMode and then cached; it is the
         * only non-final field.
         */
        private AvalonAssignmentMode assignmentMode = null;
        private final String assignmentModeString;
        private final String assignmentTitle;
        private final Date dueDate;
        private final String assignmentType;
        private final int numberOfLearningObjectives;
        private final boolean isBookless;

        public Parameters(String assignmentMode, String assignmentTitle, Date dueDate,
                          String assignmentType, int numberOfLos, boolean isBookless) {
            this.assignmentModeString = assignmentMode;
            this.assignmentTitle = assignmentTitle;
            this.dueDate = dueDate;
            this.assignmentType = assignmentType;
            this.numberOfLearningObjectives = numberOfLos;
            this.isBookless = isBookless;
        }

        public static Parameters createFromIntent(Intent intent) {
            // Absent extras become a null title, type, mode and date, 0 objectives and a false
            // bookless flag. A bare intent therefore yields a Parameters whose null type makes
            // WelcomeScreenFiller.create fail.
            return new Parameters(intent.getStringExtra(ASSIGNMENT_MODE_KEY),
                    intent.getStringExtra(ASSIGNMENT_TITLE_KEY),
                    (Date) intent.getSerializableExtra(DUE_DATE_KEY),
                    intent.getStringExtra(ASSIGNMENT_TYPE_KEY),
                    intent.getIntExtra(NUMBER_OF_LOS_KEY, 0),
                    intent.getBooleanExtra(ASSIGNMENT_IS_BOOKLESS, false));
        }

        public String assignmentMode() {
            return assignmentModeString;
        }

        public String assignmentTitle() {
            return assignmentTitle;
        }

        public String assignmentType() {
            return assignmentType;
        }

        public Intent createIntent(Context presentingActivity) {
            Intent intent = new Intent(presentingActivity, WelcomeToAssignmentActivity.class);
            intent.putExtra(ASSIGNMENT_MODE_KEY, assignmentMode());
            intent.putExtra(ASSIGNMENT_TITLE_KEY, assignmentTitle());
            intent.putExtra(DUE_DATE_KEY, dueDate());
            intent.putExtra(ASSIGNMENT_TYPE_KEY, assignmentType());
            intent.putExtra(NUMBER_OF_LOS_KEY, numberOfLearningObjectives());
            intent.putExtra(ASSIGNMENT_IS_BOOKLESS, isBookless());
            // NEW_TASK lets the intent be started from a non-activity context such as the
            // application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }

        public Date dueDate() {
            return dueDate;
        }

        public AvalonAssignmentMode getAssignmentMode() {
            // If parse returns null, the field stays null and the string is parsed again on every
            // call.
            if (null == this.assignmentMode) {
                this.assignmentMode = AvalonAssignmentMode.parse(this.assignmentMode());
            }
            return this.assignmentMode;
        }

        public boolean isBookless() {
            return isBookless;
        }

        public int numberOfLearningObjectives() {
            return numberOfLearningObjectives;
        }
    }
}
