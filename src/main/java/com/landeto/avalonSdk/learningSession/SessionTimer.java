package com.landeto.avalonSdk.learningSession;

import android.util.Log;

import com.landeto.avalonSdk.assessmentState.AssessmentStateCallback;
import com.landeto.avalonSdk.assessmentState.AssessmentStateManager;
import com.landeto.avalonSdk.assessmentState.Exceptions.AssessmentStateException;
import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.models.events.enums.AvalonAssessmentMode;
import com.landeto.avalonSdk.models.events.eventGenerator.AvalonEventGenerator;
import com.landeto.avalonSdk.models.events.eventGenerator.AvalonTimeSpentEventGenerator;
import com.landeto.avalonSdk.probeRendererOperationModes.OperationMode;

import org.jetbrains.annotations.NotNull;

import java.util.Date;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Runs a {@link Timer} to regularly write time spent in the {@link TimeTracker} to the AssessmentState object
 */
public final class SessionTimer extends Timer {
	/**
	 * Five minutes, which is 300,000 ms.
	 */
	public static final long PERIOD_MILLIS = TimeUnit.MINUTES.toMillis(5);

	public final TimeTracker tracker;
	public boolean hasStarted = false;
	public boolean paused = false;


	/**
	 * Initializes the timer, given a {@link TimeTracker} instance to fetch times from.
	 *
	 * @param tracker the time tracker
	 */
	public SessionTimer(@NotNull final TimeTracker tracker) {
		this.tracker = tracker;
	}

	boolean hasStarted() {
		return hasStarted;
	}

	/**
	 * Writes the time spent, as accumulated in the {@link TimeTracker}, to AssessmentState.
	 * <p>
	 * Includes the provided timestamp {@code timestamp} in elapsed time in the state.
	 *
	 * @param timestamp the ending timestamp of the time spent period
	 */
	public final void recordTimeSpent(@NotNull final Date timestamp, final boolean isFinal) {
		Log.v("SessionTimer", "recordTimeSpent");

		try {
			// This call comes first, so if the state manager cannot be obtained, no timer is
			// stopped and no total is reset.
			final AssessmentStateManager assessmentStateManager = AvalonCore.instance().assessmentStateManager();

			// Open intervals are folded into the totals before they are read. The totals are reset
			// after reading so each period is recorded once.
			tracker.stopAllTimers(timestamp);
			final double overallTime = tracker.getOverallSeconds();
			final double learningTime = tracker.getLearningSeconds();
			final double questionsTime = tracker.getQuestionsSeconds();
			tracker.reset();

			final AvalonTimeSpentEventGenerator.TimeData timeData = AvalonTimeSpentEventGenerator.TimeData
					.builder()
					.setElapsedTimeInSeconds(overallTime)
					.setElapsedTimeInLearningInSeconds(learningTime)
					.setElapsedTimeInQuestionsInSeconds(questionsTime)
					.setAssessmentMode(AvalonAssessmentMode.basedOn(OperationMode.instance))
					.setIsFinal(isFinal)
					.build();

			final AvalonEventGenerator.Data data = AvalonEventGenerator.Data
					.builder()
					.setAssessmentStateManager(assessmentStateManager)
					.build();

			final AvalonEventGenerator generator = new AvalonTimeSpentEventGenerator(timeData, data);
			generator.generateEvent(new AssessmentStateCallback(assessmentStateManager, 1));
		} catch (final AssessmentStateException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Updates the tracked time to the current date and writes to AssessmentState.
	 */
	public final void refreshTimestamps() {
		// While paused, nothing is recorded and the start timestamps keep their values.
		if (paused) {
			return;
		}

		Log.v("SessionTimer", "refreshTimestamps");

		final TimeTracker tracker = this.tracker;

		// Which timers were running must be captured before recordTimeSpent, because it stops
		// every timer and clears its start.
		final boolean overallWasStarted = tracker.getStartedOverallTiming();
		final boolean learningWasStarted = tracker.getStartedLearningTiming();
		final boolean questionsWasStarted = tracker.getStartedQuestionsTiming();
		final Date now = new Date();

		recordTimeSpent(now, false);

		// Only the timers that were running and were stopped by the recording are restarted, and
		// all at the same instant, so the
		// next period begins exactly where the recorded one ended. For example, a timer started at
		// t=0 and refreshed at t=300 s records 300 s and restarts at t=300 s.
		if (overallWasStarted && !tracker.getStartedOverallTiming()) {
			Log.v("SessionTimer", "refreshTimestamps");
			tracker.overallTimeStarted = now;
		}
		if (learningWasStarted && !tracker.getStartedLearningTiming()) {
			Log.v("SessionTimer", "refreshTimestamps");
			tracker.learningTimeStarted = now;
		}
		if (questionsWasStarted && !tracker.getStartedQuestionsTiming()) {
			Log.v("SessionTimer", "refreshTimestamps");
			tracker.questionsTimeStarted = now;
		}

	}
}
