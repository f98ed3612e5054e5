package com.landeto.avalonSdk.models.events.eventGenerator;

import androidx.annotation.Nullable;

import com.landeto.avalonSdk.assessmentState.AssessmentStateManager;
import com.landeto.avalonSdk.assessmentState.AvalonSyncInfo;
import com.landeto.avalonSdk.models.events.AvalonBaseEvent;
import com.landeto.avalonSdk.models.events.AvalonQuestionResponseEntity;
import com.landeto.probedecklib.model.probe.ProbeType;

/**
 * Makes one event of a kind from what the session knows (its {@link Data}) and hands it to a
 * callback, which usually adds it to the assessment state. Each event carries the
 * synchronization id of the state it was made on.
 */
public abstract class AvalonEventGenerator {

    /**
     * Receives the generated event.
     */
    public interface EventCallback {
        void onEventGenerated(AvalonBaseEvent event);
    }

    protected final Data data;

    protected AvalonEventGenerator(Data data) {
        this.data = data;
    }

    /**
     * The event, or null when the data lacks what the event needs.
     */
    @Nullable
    protected abstract AvalonBaseEvent createEvent(@Nullable String baseSynchronizationId);

    /**
     * Makes the event and passes it on; nothing is passed when no event could be made.
     */
    public void generateEvent(EventCallback callback) {
        AvalonBaseEvent event = createEvent(baseSynchronizationId());
        if (event != null && callback != null) {
            callback.onEventGenerated(event);
        }
    }

    /**
     * How events and analytics name a probe type: the type's own name, e.g. "fillIn"; null for
     * no type.
     */
    @Nullable
    public static String syncValue(@Nullable ProbeType probeType) {
        return probeType == null ? null : probeType.name();
    }

    @Nullable
    protected String baseSynchronizationId() {
        AssessmentStateManager manager = data == null ? null : data.assessmentStateManager();
        AvalonSyncInfo syncInfo = manager == null ? null : manager.syncInfo;
        return syncInfo == null ? null : syncInfo.getSynchronizationID();
    }

    /**
     * What generators draw on: the state manager and, while a probe is shown, the learner's
     * response to it.
     */
    public static final class Data {
        private final AssessmentStateManager assessmentStateManager;
        private final AvalonQuestionResponseEntity questionResponse;

        private Data(Builder builder) {
            this.assessmentStateManager = builder.assessmentStateManager;
            this.questionResponse = builder.questionResponse;
        }

        public static Builder builder() {
            return new Builder();
        }

        @Nullable
        public AssessmentStateManager assessmentStateManager() {
            return assessmentStateManager;
        }

        @Nullable
        public AvalonQuestionResponseEntity questionResponse() {
            return questionResponse;
        }

        public static final class Builder {
            private AssessmentStateManager assessmentStateManager;
            private AvalonQuestionResponseEntity questionResponse;

            public Builder setAssessmentStateManager(AssessmentStateManager assessmentStateManager) {
                this.assessmentStateManager = assessmentStateManager;
                return this;
            }

            public Builder setQuestionResponse(AvalonQuestionResponseEntity questionResponse) {
                this.questionResponse = questionResponse;
                return this;
            }

            public Data build() {
                return new Data(this);
            }
        }
    }
}
