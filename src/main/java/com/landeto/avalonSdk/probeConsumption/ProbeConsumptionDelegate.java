package com.landeto.avalonSdk.probeConsumption;

import android.content.Context;

import com.landeto.avalonSdk.BusEvents.EmptyBusEvent;
import com.landeto.avalonSdk.BusEvents.ProbeBusEvent;
import com.landeto.avalonSdk.R;
import com.landeto.avalonSdk.assessmentState.AssessmentStateManager;
import com.landeto.avalonSdk.models.assessmentState.AssessmentState;
import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.learningSession.percentageCompletedHandlers.PercentageCompletedHandler;
import com.landeto.avalonSdk.models.AVAssignmentType;
import com.landeto.avalonSdk.models.abstractions.Content;
import com.landeto.avalonSdk.models.events.AvalonQuestionEntity;
import com.landeto.avalonSdk.models.events.AvalonQuestionResponseEntity;
import com.landeto.avalonSdk.models.events.AvalonQuestionResponseEvent;
import com.landeto.avalonSdk.models.events.enums.AvalonAssessmentMode;
import com.landeto.avalonSdk.models.events.enums.AvalonAssignmentMode;
import com.landeto.avalonSdk.models.events.eventGenerator.AvalonEventGenerator;
import com.landeto.avalonSdk.probeRendererOperationModes.OperationMode;
import com.landeto.avalonSdk.util.AvalonTrackedEvent;
import com.landeto.avalonSdk.util.ConfidenceMapper;
import com.landeto.avalonSdk.util.HostEnvironment;
import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.probedecklib.core.Confidence;
import com.landeto.probedecklib.core.ProbeRenderingConfig;
import com.landeto.probedecklib.fragment.ProbeListener;
import com.landeto.probedecklib.fragment.ResponseCallback;
import com.landeto.probedecklib.model.probe.Probe;
import com.landeto.smartfactory.probe.SmartFactoryProbe;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Triple;

/**
 * Runs the probe session of an assignment: hands the probe pager its probes in the order the
 * assessment state decides, records every response in the state, and reports progress and
 * completion to the probe screen.
 */
public final class ProbeConsumptionDelegate implements ProbeListener {

    /**
     * How probe cards are drawn in Avalon: cheats and probe ids only where the host shows cheats,
     * and a multiple-choice card needs an answer before it can be submitted.
     */
    public static final ProbeRenderingConfig cardDataHelper = new ProbeRenderingConfig() {
        @Override
        public boolean shouldEnableCheats() {
            return HostEnvironment.instance() != null && HostEnvironment.instance().shouldShowCheats();
        }

        @Override
        public boolean shouldShowProbeId() {
            return shouldEnableCheats();
        }

        @Override
        public boolean requireAnswerInMultipleChoice() {
            return true;
        }
    };

    public final Context context;
    public final AssessmentStateManager assessmentStateManager;
    /**
     * The assignment's contents, where the probes are looked up by id.
     */
    public final Content probeDeck;
    public final AVAssignmentType assignmentType;
    /**
     * The confidence buttons every card offers (high, low, none) and their label.
     */
    public final Confidence[] cardDataItems;
    public final String cardDataKey;
    /**
     * The probe on screen.
     */
    public SmartFactoryProbe<?> currentProbe;
    /**
     * What event generators draw on: the state manager and the last response.
     */
    public AvalonEventGenerator.Data eventData;
    /**
     * Whether the learner may go on from a result card; false while a learning-resource tray
     * must be looked at first.
     */
    private boolean progressAllowed = true;
    private ResponseCallback lastResponseCallback;
    /**
     * The responses given in this session, and how many were right.
     */
    public int responseCount = 0;
    public int correctResponseCount = 0;
    /**
     * The learning objectives of the probes answered wrongly in this session, in the order first
     * missed: the completion screen lists them as the topics to work on.
     */
    public final Set<String> missedLearningObjectiveIds = new LinkedHashSet<>();
    /**
     * The learning objective (concept) the learner picked, whose next item follows the probe shown;
     * null for the state's choice.
     */
    public String pickedObjectiveId;

    public ProbeConsumptionDelegate(Context context, AssessmentStateManager assessmentStateManager,
                                    Content probeDeck, AVAssignmentType assignmentType) {
        this.context = context;
        this.assessmentStateManager = assessmentStateManager;
        this.probeDeck = probeDeck;
        this.assignmentType = assignmentType;
        this.cardDataItems = new Confidence[]{
                confidence(context, ConfidenceMapper.confidenceHigh),
                confidence(context, ConfidenceMapper.confidenceLow),
                confidence(context, ConfidenceMapper.confidenceNone)
        };
        this.cardDataKey = context.getString(R.string.confidence_prompt_av);
        this.eventData = AvalonEventGenerator.Data.builder()
                .setAssessmentStateManager(assessmentStateManager)
                .build();
    }

    private static Confidence confidence(Context context, Triple<Integer, String, ?> mapping) {
        return new Confidence(context.getString(mapping.getFirst()), mapping.getSecond());
    }

    public boolean isProgressAllowed() {
        return progressAllowed;
    }

    /**
     * Lets the learner go on from the result card shown, once a forced learning-resource tray is
     * released.
     */
    public void setProgressAllowed(boolean allowed) {
        progressAllowed = allowed;
        if (lastResponseCallback != null) {
            lastResponseCallback.setProgressEnabled(allowed);
        }
    }

    @Override
    public void onNextProbeShown(Probe probe) {
        if (probe instanceof SmartFactoryProbe) {
            currentProbe = (SmartFactoryProbe<?>) probe;
        }
        lastResponseCallback = null;
        reportProgress();
        // The probe screen opens the probe's topic overview first, when the package has one for it.
        BusProvider.post(new ProbeBusEvent(probe, topicOverviewIdFor(probe)));
    }

    /**
     * The learning resource giving the overview of the topic the probe tests, or null.
     */
    private String topicOverviewIdFor(Probe probe) {
        if (!(probe instanceof SmartFactoryProbe) || probeDeck.getTopicOverviewMap() == null) {
            return null;
        }
        String learningObjectiveId = ((SmartFactoryProbe<?>) probe).getLearningObjectiveId();
        for (Map.Entry<String, Set<String>> entry : probeDeck.getTopicOverviewMap().entrySet()) {
            if (entry.getValue() != null && entry.getValue().contains(learningObjectiveId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void responseSubmitted(Object response, Probe probe, Confidence confidence, boolean isCorrect,
                                  long responseTime, ResponseCallback callback) {
        lastResponseCallback = callback;
        if (probe instanceof SmartFactoryProbe) {
            SmartFactoryProbe<?> answered = (SmartFactoryProbe<?>) probe;
            AvalonQuestionEntity question = new AvalonQuestionEntity(probeDeck.getId(), answered.getId(),
                    answered.getLearningObjectiveId());
            // An answer given once the assignment is complete belongs to its recharge.
            AvalonQuestionResponseEntity entity = new AvalonQuestionResponseEntity(question,
                    assessmentStateManager.getCompletionState().isCompleted() ? AvalonAssignmentMode.REVIEW : assignmentMode(),
                    AvalonAssessmentMode.basedOn(OperationMode.instance),
                    answered.createJsonUserResponse(),
                    AvalonEventGenerator.syncValue(answered.getType()),
                    isCorrect ? 1f : 0f,
                    confidence == null ? null : ConfidenceMapper.toAvalonConfidence(confidence),
                    responseTime / 1000f);
            eventData = AvalonEventGenerator.Data.builder()
                    .setAssessmentStateManager(assessmentStateManager)
                    .setQuestionResponse(entity)
                    .build();
            String synchronizationId = assessmentStateManager.syncInfo == null ? null
                    : assessmentStateManager.syncInfo.getSynchronizationID();
            assessmentStateManager.addEvent(new AvalonQuestionResponseEvent(synchronizationId, entity));
            responseCount++;
            if (isCorrect) {
                correctResponseCount++;
            } else {
                missedLearningObjectiveIds.add(answered.getLearningObjectiveId());
            }
        }

        // The state now holds the response, so it decides the probe that follows.
        String nextId = assessmentStateManager.assessmentSequence.getNextAssessmentItemId(probe.getId());
        // A concept the learner picked goes first, while the assignment isn't complete: its next item
        // once this answer is recorded, so not the probe just answered right.
        String pickedId = pickedObjectiveId == null ? null
                : assessmentStateManager.assessmentSequence.getNextAssessmentItemIdOf(pickedObjectiveId);
        Probe<?> nextProbe = nextId == null ? null : probeDeck.getProbeById(pickedId != null ? pickedId : nextId);
        pickedObjectiveId = null;
        callback.onNextProbe(nextProbe);
        callback.setSwipeAllowed(true, false);
        callback.setProgressEnabled(progressAllowed);

        double progress = assessmentStateManager.getCompletionState().getOverallCompletionScore();
        AvalonCore core = AvalonCore.instance();
        reportProgress();
        if (core != null) {
            core.setCurrentAssignmentProgress(context, progress);
            if (core.getAnalytics() != null && confidence != null) {
                core.getAnalytics().trackEvent(AvalonTrackedEvent.getProbeAnsweredEvent(probe, confidence));
            }
        }
        BusProvider.post(new EmptyBusEvent());
    }

    /**
     * Shows the state's progress on the probe screen: the share done, and the concepts (learning
     * objectives) completed, started and not started, of all.
     */
    private void reportProgress() {
        AssessmentState state = assessmentStateManager.getAssessmentState();
        List<String> ids = probeDeck.createLearnObjectiveIdList();
        int completed = 0;
        int started = 0;
        for (String id : ids) {
            if (state.getLearningObjectiveProgress(id) >= 1) {
                completed++;
            } else if (state.getLearningObjectiveAnswerCount(id) > 0) {
                started++;
            }
        }
        int done = completed, begun = started;
        double progress = state.getOverallProgress();
        AvalonCore core = AvalonCore.instance();
        if (core != null) {
            core.execProbeActivityAction(activity -> {
                activity.setProgressFraction(progress);
                activity.onProbeProgress(done, begun, ids.size() - done - begun, ids.size());
            });
        }
    }

    /**
     * Moves the session to a learning objective the learner picked: its next item follows the probe
     * shown. Returns its next item now, or null when the objective has none left.
     */
    public Probe<?> moveTo(String learningObjectiveId) {
        pickedObjectiveId = learningObjectiveId;
        String id = assessmentStateManager.assessmentSequence.getNextAssessmentItemIdOf(learningObjectiveId);
        return id == null ? null : probeDeck.getProbeById(id);
    }

    @Override
    public void onFinishedPressed() {
        // No probe is left: the session is complete. A next session (a recharge) starts with the
        // probe the state offers then.
        String firstId = assessmentStateManager.assessmentSequence.getNextAssessmentItemId(null);
        currentProbe = firstId == null ? null : (SmartFactoryProbe<?>) probeDeck.getProbeById(firstId);
        new PercentageCompletedHandler(context, assignmentType, probeDeck.isBookless(),
                probeDeck.isProbeOnly()).handle();
    }

    private AvalonAssignmentMode assignmentMode() {
        try {
            return AvalonAssignmentMode.parse(probeDeck.getAssignmentMode());
        } catch (IllegalArgumentException e) {
            return AvalonAssignmentMode.UNKNOWN;
        }
    }
}
