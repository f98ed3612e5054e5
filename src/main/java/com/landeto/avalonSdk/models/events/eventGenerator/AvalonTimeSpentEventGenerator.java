/*
 * Turns the timing a session has measured into a time-log entity inside a SPENT event. A caller
 * fills TimeData through its builder and hands it, with the shared Data, to the generator. The
 * base class's generateEvent then calls createEvent with the state's synchronization id.
 * createEvent has no null branch, so every generateEvent call with a callback passes an event on.
 */
package com.landeto.avalonSdk.models.events.eventGenerator;

import com.landeto.avalonSdk.models.events.AvalonBaseEvent;
import com.landeto.avalonSdk.models.events.AvalonTimeLogEntity;
import com.landeto.avalonSdk.models.events.AvalonTimeSpentEvent;
import com.landeto.avalonSdk.models.events.enums.AvalonAssessmentMode;

/**
 * The time spent since the last such event, overall and split into learning (reading) and
 * questions; the final one is sent when the session ends.
 */
public final class AvalonTimeSpentEventGenerator extends AvalonEventGenerator {
    /**
     * Must be non-null, because createEvent reads its fields without a check.
     */
    private final TimeData timeData;

    public AvalonTimeSpentEventGenerator(TimeData timeData, Data data) {
        super(data);
        this.timeData = timeData;
    }

    @Override
    protected AvalonBaseEvent createEvent(String baseSynchronizationId) {
        // The entity takes the mode second, between the total and the two parts. The three
        // durations are not checked against each other: 90 total with 60 learning and 30 questions
        // is passed exactly as given.
        AvalonTimeLogEntity entity = new AvalonTimeLogEntity(timeData.elapsedTimeInSeconds,
                timeData.assessmentMode, timeData.elapsedTimeInLearningInSeconds,
                timeData.elapsedTimeInQuestionsInSeconds, timeData.isFinal);
        return new AvalonTimeSpentEvent(entity, baseSynchronizationId);
    }

    /**
     * An immutable snapshot whose values are copied from the builder when build is called.
     */
    public static final class TimeData {
        public final double elapsedTimeInSeconds;
        public final double elapsedTimeInLearningInSeconds;
        public final double elapsedTimeInQuestionsInSeconds;
        public final AvalonAssessmentMode assessmentMode;
        public final boolean isFinal;

        private TimeData(Builder builder) {
            this.elapsedTimeInSeconds = builder.elapsedTimeInSeconds;
            this.elapsedTimeInLearningInSeconds = builder.elapsedTimeInLearningInSeconds;
            this.elapsedTimeInQuestionsInSeconds = builder.elapsedTimeInQuestionsInSeconds;
            this.assessmentMode = builder.assessmentMode;
            this.isFinal = builder.isFinal;
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * An unset duration stays 0.0, isFinal stays false and the mode stays UNKNOWN.
         */
        public static final class Builder {
            private double elapsedTimeInSeconds;
            private double elapsedTimeInLearningInSeconds;
            private double elapsedTimeInQuestionsInSeconds;
            private AvalonAssessmentMode assessmentMode = AvalonAssessmentMode.UNKNOWN;
            private boolean isFinal;

            public Builder setElapsedTimeInSeconds(double seconds) {
                this.elapsedTimeInSeconds = seconds;
                return this;
            }

            public Builder setElapsedTimeInLearningInSeconds(double seconds) {
                this.elapsedTimeInLearningInSeconds = seconds;
                return this;
            }

            public Builder setElapsedTimeInQuestionsInSeconds(double seconds) {
                this.elapsedTimeInQuestionsInSeconds = seconds;
                return this;
            }

            public Builder setAssessmentMode(AvalonAssessmentMode assessmentMode) {
                // A null mode becomes UNKNOWN, so the entity always receives a mode.
                this.assessmentMode = assessmentMode == null ? AvalonAssessmentMode.UNKNOWN : assessmentMode;
                return this;
            }

            public Builder setIsFinal(boolean isFinal) {
                this.isFinal = isFinal;
                return this;
            }

            /**
             * Each build copies the current values, so setter calls made after a build do not
             * change a TimeData already built.
             */
            public TimeData build() {
                return new TimeData(this);
            }
        }
    }
}
