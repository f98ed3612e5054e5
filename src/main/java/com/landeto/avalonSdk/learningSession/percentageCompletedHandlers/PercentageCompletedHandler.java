package com.landeto.avalonSdk.learningSession.percentageCompletedHandlers;

import android.content.Context;

import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.models.AVAssignmentType;
import com.landeto.avalonSdk.probeConsumption.ProbeConsumptionDelegate;
import com.landeto.avalonSdk.views.utils.AssignmentCompletedData;

import java.util.ArrayList;

/**
 * Handles an assignment reaching 100%: shows the completion screen with the learner's accuracy in
 * this session (when they answered any probe) and the topics they got wrong.
 */
public final class PercentageCompletedHandler {
    private final Context context;
    private final AVAssignmentType assignmentType;
    private final boolean isBookless;
    private final boolean isProbeOnly;

    public PercentageCompletedHandler(Context context, AVAssignmentType assignmentType, boolean isBookless,
                                      boolean isProbeOnly) {
        this.context = context;
        this.assignmentType = assignmentType;
        this.isBookless = isBookless;
        this.isProbeOnly = isProbeOnly;
    }

    public void handle() {
        ProbeConsumptionDelegate delegate = AvalonCore.instance() == null ? null
                : AvalonCore.instance().avalonProbeConsumptionDelegate();
        int correct = delegate == null ? 0 : delegate.correctResponseCount;
        int total = delegate == null ? 0 : delegate.responseCount;
        ArrayList<String> improvementLOs = delegate == null ? new ArrayList<>()
                : new ArrayList<>(delegate.missedLearningObjectiveIds);
        // Without a response in this session there is no accuracy to show; 0 of 1 keeps the ratio
        // defined.
        new AssignmentCompletedData(correct, total == 0 ? 1 : total, total > 0, improvementLOs,
                assignmentType, isBookless, isProbeOnly).startActivity(context);
    }
}
