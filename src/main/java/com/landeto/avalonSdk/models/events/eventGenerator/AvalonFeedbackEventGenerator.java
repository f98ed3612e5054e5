package com.landeto.avalonSdk.models.events.eventGenerator;

import com.landeto.avalonSdk.models.events.AvalonBaseEvent;
import com.landeto.avalonSdk.models.events.AvalonQuestionChallengeEvent;
import com.landeto.avalonSdk.models.events.AvalonQuestionResponseEntity;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

/**
 * The learner's feedback on a probe (the feedback screen): a question challenge with the chosen
 * category, the text the learner typed and the response it is about.
 */
public final class AvalonFeedbackEventGenerator extends AvalonEventGenerator {
    private static final String TAG = "AvalonFeedbackEventGenerator";

    private final String category;
    private final String description;

    public AvalonFeedbackEventGenerator(Data data, String category, String description) {
        super(data);
        this.category = category;
        this.description = description;
    }

    @Override
    protected AvalonBaseEvent createEvent(String baseSynchronizationId) {
        AvalonQuestionResponseEntity response = data == null ? null : data.questionResponse();
        if (response == null) {
            LogInstrumentation.w(TAG, "No question response to attach the feedback to; no event made.");
            return null;
        }
        return new AvalonQuestionChallengeEvent(category == null ? "" : category,
                description == null ? "" : description, response, baseSynchronizationId);
    }
}
