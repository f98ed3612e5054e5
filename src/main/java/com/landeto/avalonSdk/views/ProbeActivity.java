/*
 * Hosts the probe deck screen. It builds a ProbeDeckFragment from the core's probe consumption
 * delegate and wires a sectioned progress bar, a feedback button and a back button. It reacts to
 * probe asked and answered events from the bus. Progress reports arrive through onProbeProgress
 * and setProgressFraction, which run on the UI thread, and only the first report after onCreate
 * can trigger the completed-percentage handler. Tapping the bar opens a concept sheet built from
 * the learning objectives and chunks, and picking a concept redirects the delegate to that
 * objective. Back first pops fragments opened over the deck, then returns to the reader when there
 * is a publish, and otherwise exits.
 */
package com.landeto.avalonSdk.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.landeto.avalonSdk.BusEvents.EmptyBusEvent;
import com.landeto.avalonSdk.BusEvents.ProbeBusEvent;
import com.landeto.avalonSdk.R;
import com.landeto.avalonSdk.controls.HorizontalProgressBar;
import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.internal.AvalonExit;
import com.landeto.avalonSdk.launcher.LearningResourceLauncher;
import com.landeto.avalonSdk.learningSession.percentageCompletedHandlers.PercentageCompletedHandler;
import com.landeto.avalonSdk.annotations.HighlightAnnotation;
import com.landeto.avalonSdk.models.AVAssignmentType;
import com.landeto.avalonSdk.models.abstractions.Content;
import com.landeto.avalonSdk.models.abstractions.EpubChunk;
import com.landeto.avalonSdk.models.conceptNavigation.ChapterConcept;
import com.landeto.avalonSdk.models.conceptNavigation.ChapterConceptsAdapterItem;
import com.landeto.avalonSdk.models.spkgv6.AvalonLearningObjective;
import com.landeto.avalonSdk.models.spkgv6.AvalonSelectedContent;
import com.landeto.avalonSdk.models.spkgv6.Chunk;
import com.landeto.avalonSdk.models.spkgv6.LearningResource;
import com.landeto.avalonSdk.models.spkgv6.Publish;
import com.landeto.avalonSdk.probeConsumption.ProbeConsumptionDelegate;
import com.landeto.avalonSdk.probeRendererOperationModes.OperationMode;
import com.landeto.avalonSdk.views.utils.LanguageKeyboardTutorialDialog;
import com.landeto.avalonSdk.views.utils.ProbeTutorialDialog;
import com.landeto.common.analytics.ScreenView;
import com.landeto.ePubReader.android.internal.AppData;
import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.probedecklib.fragment.ProbeDeckFragment;
import com.landeto.probedecklib.model.probe.Probe;
import com.landeto.probedecklib.utils.FragmentLauncher;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;

/**
 * Implements FragmentLauncher so the deck's cards can open fragments through launchFragment.
 */
public class ProbeActivity extends AppCompatActivity implements FragmentLauncher {

    public HorizontalProgressBar progressBar;
    public ImageView feedbackButton;
    public Context context;

    /**
     * Both flags are read from the launcher parameters in the constructor, before onCreate, so
     * AvalonCore.launcherParams() must already be set when the activity is instantiated.
     */
    public final boolean hasTopicOverview;
    public final boolean hasPublish;
    public AVAssignmentType assignmentType;
    /**
     * True from onCreate until the first progress report has run; while it is true, that report
     * passes false as the last argument of setSectionedProgress and checks for completion.
     */
    public boolean renderPending;
    public View spinnerContainer;
    public ProbeDeckFragment probeFragment;
    public AvalonProcessDeathViewModel processDeathViewModel =null;

    public ProbeActivity() {
        // True only when the contents have a publish and are not bookless; it chooses between
        // returning to the reader and exiting on back, and it sets the back button label.
        hasPublish = AvalonCore.launcherParams().getContents().getHasPublish() && !AvalonCore.launcherParams().getContents().isBookless();
        hasTopicOverview = hasTopicOverview();
    }

    /**
     * The assignment type travels as its enum name; onCreate turns it back with valueOf, so the
     * name must match an AVAssignmentType constant.
     */
    public static Intent createIntent(Context context, AVAssignmentType assignmentType) {
        Bundle bundle = new Bundle();
        bundle.putString("assignmentTypeExtraKey", assignmentType.name());
        return new Intent(context, ProbeActivity.class).putExtras(bundle);
    }

    public final void exitProbe() {
        AvalonExit.attemptToExit(ProbeActivity.this);
    }

    public final void returnToReader() {
        // The spinner goes up first so its touch listener absorbs input while returning;
        // finishActivity is handed to the core as a callback.
        showSpinner();
        AvalonCore.instance().returnToReaderFromProbes(this::finishActivity, this);
    }

    public final void handleBack() {
        // Fragments added by showFragment sit on the back stack, so back closes them first; the
        // deck fragment is added without a back stack entry, so it is never popped here.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (hasPublish) {
                returnToReader();
            } else {
                exitProbe();
            }
        }
    }

    public boolean isProbeDone(){
        // probeFragment is set in showProbeFragment, so it is still null if onCreate took the
        // process-death path.
        return probeFragment.isDone();
    }

    public final void finishActivity() {
        finish();
    }

    public final void openFeedback(View v) {
        startActivity(new Intent(this, ProbeFeedbackActivity.class));
    }

    public final void onBackClicked(View v) {
        handleBack();
    }

    public final void openLearningResource(String openId) {
        // The open id selects the Publish from the learning resources map, and the same id names
        // the LearningResource that is launched.
        Publish publish = AvalonCore.launcherParams().getContents().getLearningResources().get(openId);
        LearningResourceLauncher.launchLearningResource(new LearningResource(openId, publish), false, this);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the view model reports process death for this saved state, the task is cleared and
        // restarted at the app's exit activity, and the rest of onCreate is skipped, so the bus
        // registration, views and probeFragment stay unset.
        processDeathViewModel = new ViewModelProvider(ProbeActivity.this).get(AvalonProcessDeathViewModel.class);

        if(processDeathViewModel.hasProcessDeathOccurred(savedInstanceState)){
            Class c = AppData.instance().getExitActivity();
            Intent i = new Intent(this, c);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            return;
        }

        // Registered before any fragment is shown so that onProbeAsked and onProbeAnswered receive
        // bus events; onDestroy unregisters.
        BusProvider.register(this);

        setContentView(R.layout.activity_probe);
        // Marks the next progress report as the first one; see onProbeProgress.
        renderPending = true;
        context = this;
        AvalonCore.instance().setProbeActivityOnLaunch(this);
        setupBackButton();

        final Bundle extras = getIntent().getExtras();
        // Without the extra, assignmentType stays null and is passed as null to
        // PercentageCompletedHandler.
        if (extras != null && extras.containsKey("assignmentTypeExtraKey")) {
            this.assignmentType = AVAssignmentType.valueOf(extras.getString("assignmentTypeExtraKey"));
        }

        progressBar = findViewById(R.id.pb_assignment_progress);

        // The bar counts the concepts; tapping it opens the concept sheet.
        progressBar.setOnClickListener(v -> handleClick());
        // INVISIBLE hides the bar but keeps its space in the layout.
        if (OperationMode.instance.isRenderingEnabled()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }

        feedbackButton = findViewById(R.id.feedback_button);
        feedbackButton.setOnClickListener(this::openFeedback);


        spinnerContainer = findViewById(R.id.spinner_container);
        spinnerContainer.setOnTouchListener((view, event) -> onSpinnerTouch(view, event));

        // With a topic overview, the tutorials are not shown at launch; scheduleProbe still shows
        // them after a delay when a probe event carries a detail.
        if (!hasTopicOverview) {
            showTutorialDialog();
            showKeyboardTutorial();
        }
        showProbeFragment();

        // Marks the view model as initialized only after setup has finished.
        processDeathViewModel.setInitialized();

    }

    public final void showProbeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        probeFragment = ProbeDeckFragment.newInstance(
                AvalonCore.instance().avalonProbeConsumptionDelegate()
        );
        // Goes into probe_fragment_container without a back stack entry, whereas showFragment uses
        // fragment_container and a back stack entry named after the fragment's class.
        fragmentTransaction.add(R.id.probe_fragment_container, probeFragment);
        fragmentTransaction.commit();

    }

    public void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /**
     * Fragments the probe cards open (a zoomed image) go over the deck, and back closes them.
     */
    @Override
    public void launchFragment(Fragment fragment) {
        showFragment(fragment);
    }

    /**
     * Opens the concept sheet: the passages of the objectives under the part of the book each lies
     * in. The concept picked moves the session to its objective: its question comes next.
     */
    public final void handleClick() {
        Content contents = AvalonCore.launcherParams().getContents();
        List<ChapterConceptsAdapterItem<Object>> items = new ArrayList<>();
        List<EpubChunk> chunks = contents.getChunks();
        // Holds the last header name, so a header is added only when the name differs from the
        // previous passage's name; a name that returns after a different one gets a second header.
        String chapter = null;
        for (AvalonLearningObjective objective : contents.getLearningObjectives()) {
            // Null selected content counts as empty, so that objective adds no items.
            for (AvalonSelectedContent selection : objective.getSelectedContent() == null ? new AvalonSelectedContent[0] : objective.getSelectedContent()) {
                // The part of the book is the last one starting at or before the passage.
                int part = 0;
                // Entries that are not a Chunk are skipped, and part stays 0 when none qualifies.
                // For chunks at spine indexes 0, 4 and 9 and a passage at spine index 6, part ends
                // as 1.
                for (int i = 0; i < chunks.size(); i++) {
                    if (chunks.get(i) instanceof Chunk && ((Chunk) chunks.get(i)).spineIndex() <= selection.computeSpineIndex()) {
                        part = i;
                    }
                }
                // With no chunks, the objective's name serves as the header.
                String name = chunks.isEmpty() ? objective.getName() : chunks.get(part).getTitle();
                if (!name.equals(chapter)) {
                    items.add(new ChapterConceptsAdapterItem<>(name, ConceptNavFragment.ADAPTER_HEADER));
                    chapter = name;
                }
                // moveToConcept later receives this annotation's id and matches it against each
                // objective's selections.
                HighlightAnnotation concept = new HighlightAnnotation(selection, objective.createLearningResourceIdList(), objective.getName());
                items.add(new ChapterConceptsAdapterItem<>(new ChapterConcept(name, part, concept, false), ConceptNavFragment.ADAPTER_ITEM));
            }
        }
        ConceptNavFragment sheet = ConceptNavFragment.newInstance();
        sheet.setAnnotations(items);
        // The Kotlin callback must return Unit, hence Unit.INSTANCE.
        sheet.onConceptClicked(picked -> {
            moveToConcept(contents, picked.getConcept().getAnnotation().getId());
            return Unit.INSTANCE;
        });
        sheet.show(getSupportFragmentManager(), ConceptNavFragment.TAG);
    }

    private void moveToConcept(Content contents, String selectionId) {
        // Only the first objective holding the selection is used; if no objective holds it,
        // nothing happens.
        for (AvalonLearningObjective objective : contents.getLearningObjectives()) {
            if (objective.findAssociatedSelection(selectionId) == null) {
                continue;
            }
            ProbeConsumptionDelegate delegate = AvalonCore.instance().avalonProbeConsumptionDelegate();
            // The objective id is passed as a string, and the returned probe may be null.
            Probe<?> probe = delegate.moveTo(String.valueOf(objective.getId()));
            // On a result card the probe already chosen to follow gives way to the picked one.
            if (probeFragment.answered) {
                // nextProbe is replaced only when both it and the new probe are non-null, but
                // pickedObjectiveId is cleared whenever the card is answered.
                if (probe != null && probeFragment.nextProbe != null) {
                    probeFragment.nextProbe = probe;
                }
                delegate.pickedObjectiveId = null;
            }
            return;
        }
    }

    public final void setupBackButton() {
        TextView backButton = findViewById(R.id.probe_back_button);

        // Without a publish, back exits the probes, so the label reads as exit.
        if (!hasPublish) {
            backButton.setText(R.string.welcome_exit);
        }

        backButton.setOnClickListener(this::onBackClicked);
    }

    public final void showKeyboardTutorial() {
        LanguageKeyboardTutorialDialog tutorialDialog = new LanguageKeyboardTutorialDialog(this);
        String keyboardLanguage = AvalonCore.launcherParams().getContents().getSpecialCharacterPaletteLanguage();
        // With no palette language, no keyboard tutorial is shown, though the dialog object is
        // still created.
        if (keyboardLanguage != null) {
            tutorialDialog.showLanguageTutorialDialog(keyboardLanguage);
        }
    }

    // Consumes all touches so the views below the spinner cannot be used
    public static boolean onSpinnerTouch(View v, MotionEvent event) {
        return true;
    }

    public final void showSpinner() {
        spinnerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Three delayed posts on the main looper. With the 500 ms from onProbeAsked, the resource
     * opens at 500 ms, the probe tutorial at 1000 ms and the keyboard tutorial at (int)(500 * 2.1)
     * = 1050 ms.
     */
    public final void scheduleProbe(String openId, long initDelay) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> openLearningResource(openId), initDelay);
        new Handler(Looper.getMainLooper()).postDelayed(() -> showTutorialDialog(), (initDelay * 2));
        new Handler(Looper.getMainLooper()).postDelayed(() -> showKeyboardTutorial(), (int)(initDelay * 2.1));
    }

    public final void showTutorialDialog() {
        new ProbeTutorialDialog(this).show();
    }

    public final void trackScreen(String screenPath) {
        // Tracking is skipped when the core or its analytics is null.
        if (AvalonCore.instance() != null && AvalonCore.instance().getAnalytics() != null) {
            ScreenView screenView = new ScreenView(this, screenPath, null, null);
            AvalonCore.instance().getAnalytics().trackView(screenView);
        }
    }

    @Subscribe
    public void onProbeAsked(ProbeBusEvent askedEvent) {
        // Feedback is hidden while a question is shown, and onProbeAnswered shows it again.
        feedbackButton.setVisibility(View.GONE);
        // The detail is used as the open id of a learning resource to launch.
        if (askedEvent.detail != null) {
            scheduleProbe(askedEvent.detail, 500);
        }

        trackScreen("/probeQuestion");
    }

    @Subscribe
    public void onProbeAnswered(EmptyBusEvent probeAnsweredEvent) {
        feedbackButton.setVisibility(View.VISIBLE);
        trackScreen("/probeAnswer");
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        BusProvider.unregister(this);
    }

    public void onProbeProgress(final Integer progress, final Integer speed, final Integer deltaPercentage, final Integer totalOpportunities) {

        // runOnUiThread runs the block at once on the UI thread, and from other threads it posts
        // it there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HorizontalProgressBar pb = progressBar;
                pb.setSectionedProgress(progress,
                        speed,
                        deltaPercentage,
                        !renderPending);

                if (renderPending) {
                    // Objects.equals compares the boxed values; == on Integer would compare
                    // references once they exceed the cached range. For example, reopening a deck
                    // at 10 of 10 triggers the completion handler on the first report.
                    if (OperationMode.instance.isRenderingEnabled() && Objects.equals(progress, totalOpportunities)) {
                        new PercentageCompletedHandler(context,
                                assignmentType,
                                AvalonCore.launcherParams().getContents().isBookless(),
                                AvalonCore.launcherParams().getContents().isProbeOnly()).handle();
                    }
                }

                // Later reports pass true as the last argument and skip the completion check.
                renderPending = false;
            }
        });
    }

    public void setProgressFraction(final double fraction){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HorizontalProgressBar pb = progressBar;
                // The fraction becomes a rounded whole percent: 0.456 gives 45.6, which rounds to
                // 46.
                pb.setProgressPercent((int)Math.round(fraction * 100));
            }
        });
    }

    /**
     * Called from the constructor, so it reads the launcher parameters before onCreate; a null or
     * empty map means no topic overview.
     */
    public boolean hasTopicOverview() {
        Map<String, Set<String>> topicOverviewMap = AvalonCore.launcherParams().getContents().getTopicOverviewMap();
        return (topicOverviewMap != null) && (!topicOverviewMap.isEmpty());
    }
}
