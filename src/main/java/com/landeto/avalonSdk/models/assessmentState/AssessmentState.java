package com.landeto.avalonSdk.models.assessmentState;

import com.landeto.avalonSdk.assessmentState.CompletionState;

import org.json.JSONObject;

/**
 * A learner's state in one assignment: the learning objectives with their answers, the reader
 * location, the time spent and the events not yet synced. Completion and progress are computed
 * from the answers.
 */
public interface AssessmentState {
    /** "newMaterial", "recharge" or "unknown". */
    String getAssignmentMode();

    int getCompletedLearningObjectiveCount();

    boolean hasLearnerAnsweredAnyQuestion();

    /** Completed objectives over all objectives, 0 to 1. */
    double getOverallCompletionScore();

    /** The mean progress of the objectives, 0 to 1. */
    double getOverallProgress();

    CompletionState getCompletionState();

    /** Correct answers over the correct answers the objective needs, 0 to 1. */
    double getLearningObjectiveProgress(String learningObjectiveId);

    int getLearningObjectiveAnswerCount(String learningObjectiveId);

    /** The item to present after currentAssessmentItemId (null: from the start); null when done. */
    String getNextAssessmentItemId(String currentAssessmentItemId);

    /** The next item of one objective (a concept the learner picked); null when it has none left. */
    String getNextAssessmentItemIdOf(String learningObjectiveId);

    /** The reader location kept in the state, or null. */
    String getLocation();

    void setLocation(String cfi);

    /** Keeps an encoded event until it is synced; an answer event also records the answer. */
    void addEvent(JSONObject encodedEvent);

    /** The events not yet synced, as a JSON array text. */
    String getEventsJSON();

    int getEventCount();

    /** Drops the first count pending events, once a sync has delivered them. */
    void removeSyncedEvents(int count);

    /** The whole state as JSON text, as the persistence file keeps it. */
    String serialize();
}
