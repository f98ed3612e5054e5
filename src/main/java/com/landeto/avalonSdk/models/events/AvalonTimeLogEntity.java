/*
 * Entity reporting elapsed-time totals for an assessment mode. It relies entirely on the base
 * Gson-based encoding, so field names become JSON keys, with isFinal written as 'final'.
 */
package com.landeto.avalonSdk.models.events;

import com.google.gson.annotations.SerializedName;
import com.landeto.avalonSdk.models.events.enums.AvalonAssessmentMode;
import com.landeto.avalonSdk.models.events.enums.AvalonEventEntityType;

public class AvalonTimeLogEntity extends AvalonBaseEntity {

    private final String userStatus;
    private final String assessmentMode;
    @SerializedName("final")
    private final boolean isFinal;

    private final double elapsedTimeInSeconds;
    private final double elapsedTimeInLearningInSeconds;
    private final double elapsedTimeInQuestionsInSeconds;

    public AvalonTimeLogEntity(double elapsedTimeInSeconds, AvalonAssessmentMode avalonAssessmentMode, double elapsedTimeInLearningInSeconds, double elapsedTimeInQuestionsInSeconds, boolean isFinal) {
        // Fixed value, since the constructor takes no status.
        this.userStatus = "active";

        this.elapsedTimeInSeconds = elapsedTimeInSeconds;
        // Stores the mode's string value so Gson writes it directly; a null mode throws here.
        this.assessmentMode = avalonAssessmentMode.getValue();
        this.elapsedTimeInLearningInSeconds = elapsedTimeInLearningInSeconds;
        this.elapsedTimeInQuestionsInSeconds = elapsedTimeInQuestionsInSeconds;
        this.isFinal = isFinal;
    }

    @Override
    public AvalonEventEntityType getType() {
        // equals is inherited and compares only this type, so any two time logs are equal.
        return AvalonEventEntityType.TIMELOG;
    }
}
