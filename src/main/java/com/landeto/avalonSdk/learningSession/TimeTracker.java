/*
 * Accumulates seconds spent in questions, in learning and overall. Each timer is a start Date that
 * is non-null while it runs, plus a double total that grows when the timer stops. startTiming
 * switches between questions and learning, closing the other when it was the active type and
 * opening the overall timer on first use; stopTiming adds the elapsed time and clears the start.
 * SessionTimer reads the totals after stopAllTimers, then calls reset and restarts the timers that
 * were running.
 */
package com.landeto.avalonSdk.learningSession;

import android.util.Log;

import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import org.jetbrains.annotations.NotNull;

import java.util.Date;

/**
 * Tracks the timestamps of various different types of activity for a user session.
 * <p>
 * These values are not automatically persisted anywhere, it is up to clients to provide an interface and facility to do so.
 */
public final class TimeTracker {
    /**
     * Both timing methods switch on type - 1, so QUESTIONS maps to case 0, LEARNING to 1 and
     * OVERALL to 2, while UNDEFINED or any other value matches no case and only logs.
     */
    private static final int UNDEFINED = 0;
    private static final int QUESTIONS = 1;
    private static final int LEARNING = 2;
    private static final int OVERALL = 3;

    /**
     * Start instants of the three timers; null means the timer is not running, which is what the
     * getStarted methods report.
     */
    public Date overallTimeStarted;
    public Date questionsTimeStarted;
    public Date learningTimeStarted;
    /**
     * Last type started; stopTiming never changes it, so it can still name a type whose timer is
     * stopped.
     */
    public int activeTimeTrackingType = UNDEFINED;

    /**
     * Accumulated totals in fractional seconds, kept until reset.
     */
    public double overallTimeSeconds = 0.0;
    public double questionsTimeSeconds = 0.0;
    public double learningTimeSeconds = 0.0;


    private static String typeName(final int type) {
        switch (type) {
            case QUESTIONS:
                return "QUESTIONS";
            case LEARNING:
                return "LEARNING";
            case OVERALL:
                return "OVERALL";
            default:
                return "UNDEFINED";
        }
    }

    public double getOverallSeconds() {
        return overallTimeSeconds;
    }

    public double getLearningSeconds() {
        return learningTimeSeconds;
    }

    public double getQuestionsSeconds() {
        return questionsTimeSeconds;
    }


    public boolean getStartedOverallTiming() {
        return overallTimeStarted != null;
    }

    public boolean getStartedLearningTiming() {
        return learningTimeStarted != null;
    }

    public boolean getStartedQuestionsTiming() {
        return questionsTimeStarted != null;
    }


    /**
     * Resets the tracked overall, learning and question seconds.
     */
    void reset() {
        // Clears only the totals; start times and the active type are kept, so totals must be read
        // first.
        overallTimeSeconds = 0.0;
        learningTimeSeconds = 0.0;
        questionsTimeSeconds = 0.0;
    }


    /**
     * Starts tracking activities with the provided context.  An existing context is stopped and saved before the new context is started.
     *
     * @param type the type of activity context to start.
     */
    public final void startTiming(final int type, @NotNull final Date timestamp) {
        Log.v("c", typeName(type));

        final int activityType = type - 1;
        switch (activityType) {
            case 0:
                // A running questions timer is never overwritten: the call logs an error and
                // returns with every field unchanged.
                if (questionsTimeStarted != null) {
                    final String msg = "Attempted to reset timestamp for time spent in questions before updating with existing timestamp.";
                    LogInstrumentation.e("c", msg);
                    Log.v("c", "questionsTimeStarted is not null");
                    return;
                }

                questionsTimeStarted = timestamp;

                // Switching from learning closes that timer at the same timestamp, so the two
                // intervals meet without overlap.
                if (activeTimeTrackingType == LEARNING) {
                    // Close learning timer
                    stopTiming(activeTimeTrackingType, timestamp);
                }

                // The first activity also starts the overall timer; a running overall timer keeps
                // its earlier start.
                if (overallTimeStarted == null) {
                    overallTimeStarted = timestamp;
                }

                activeTimeTrackingType = QUESTIONS;
                break;

            case 1:
                // Same guard as for questions: a running learning timer makes this call a logged
                // no-op.
                if (learningTimeStarted != null) {
                    final String msg = "Attempted to reset timestamp for time spent learning before updating with existing timestamp.";
                    LogInstrumentation.e("c", msg);
                    Log.v("c", "learningTimeStarted is not null");
                    return;
                }

                learningTimeStarted = timestamp;

                if (activeTimeTrackingType == QUESTIONS) {
                    stopTiming(activeTimeTrackingType, timestamp);
                }

                if (overallTimeStarted == null) {
                    overallTimeStarted = timestamp;
                }

                activeTimeTrackingType = LEARNING;
                break;

            case 2:
                // OVERALL closes the active learning or questions timer but neither starts nor
                // stops the overall timer itself.
                if (activeTimeTrackingType == LEARNING || activeTimeTrackingType == QUESTIONS) {
                    stopTiming(activeTimeTrackingType, timestamp);
                }

                activeTimeTrackingType = OVERALL;
                break;
        }
    }

    /**
     * Stops tracking the provided activity type and adds the time elapsed up to {@code timestamp}.
     *
     * @param type the type of activity context to stop.
     */
    public final void stopTiming(final int type, @NotNull final Date timestamp) {
        Log.v("c", typeName(type));

        final int activityType = type - 1;
        switch (activityType) {
            case 0:
                // Stopping a timer that is not running only logs; totals and start times stay as
                // they are.
                if (questionsTimeStarted == null) {
                    final String msg = "Missing timestamp for time spent in questions.";
                    LogInstrumentation.i("c", msg);
                    Log.v("c", "questionsTimeStarted == null");
                    return;
                }

                // Dividing the elapsed milliseconds by 1000d keeps the fraction: a start at 10000
                // ms and a stop at 11500 ms add 1.5 s.
                questionsTimeSeconds += (timestamp.getTime() - questionsTimeStarted.getTime()) / 1000d;
                questionsTimeStarted = null;
                break;

            case 1:
                if (learningTimeStarted == null) {
                    final String msg = "Missing timestamp for time spent in learning.";
                    LogInstrumentation.i("c", msg);
                    Log.v("c", "learningTimeStarted == null");
                    return;
                }

                learningTimeSeconds += (timestamp.getTime() - learningTimeStarted.getTime()) / 1000d;
                learningTimeStarted = null;
                break;
            case 2:
                if (overallTimeStarted == null) {
                    final String msg = "Missing timestamp for overall time spent.";
                    LogInstrumentation.i("c", msg);
                    Log.v("c", "overallTimeStarted == null");
                    return;
                }

                overallTimeSeconds += (timestamp.getTime() - overallTimeStarted.getTime()) / 1000d;
                overallTimeStarted = null;
                break;
        }
    }

    /**
     * Stops and records each tracked timing, up to the provided timestamp.
     *
     */
    void stopAllTimers(@NotNull final Date timestamp) {
        // Stops questions, learning, then overall, all at the same timestamp; timers that are not
        // running only log, and the active type is left unchanged.
        final int[] activityTypes = {QUESTIONS, LEARNING, OVERALL};

        for(final int activityType : activityTypes) {
            stopTiming(activityType, timestamp);
        }
    }
}
