/*
 * Builds the analytics TrackedEvent values for smartbook reading, questions, probe answers and
 * learning-resource tray use, all under one category. The two start events are created once and
 * shared. The others are built fresh on each call, with a label taken from an enum value or the
 * probe type.
 */
package com.landeto.avalonSdk.util

import com.landeto.avalonSdk.models.events.eventGenerator.AvalonEventGenerator
import com.landeto.common.analytics.TrackedEvent
import com.landeto.probedecklib.core.Confidence
import com.landeto.probedecklib.model.probe.Probe

class AvalonTrackedEvent {

    companion object {
        private const val SMARTBOOK_CATEGORY = "smartbook"

        private const val START_READING_EVENT_ACTION = "Start Reading"
        private const val START_QUESTION_EVENT_ACTION = "Start Question"
        private const val PROBE_ANSWERED_EVENT_ACTION = "Probe Answered"

        // LR Events
        private const val LR_TRAY_OPENED = "LR Tray Opened"
        private const val LEARNING_RESOURCE_VIEWED = "Learning Resource Viewed"

        @JvmStatic
        val startReadingEvent: TrackedEvent = TrackedEvent(SMARTBOOK_CATEGORY, START_READING_EVENT_ACTION)
        @JvmStatic
        val startQuestionEvent: TrackedEvent = TrackedEvent(SMARTBOOK_CATEGORY, START_QUESTION_EVENT_ACTION)

        @JvmStatic
        fun getTrayOpenedEvent(traySource: LRTraySource): TrackedEvent {
            return TrackedEvent(SMARTBOOK_CATEGORY, LR_TRAY_OPENED, traySource.value)
        }

        @JvmStatic
        fun getLearningResourceViewedEvent(lrType: ResourceType): TrackedEvent {
            return TrackedEvent(SMARTBOOK_CATEGORY, LEARNING_RESOURCE_VIEWED, lrType.value)
        }

        @JvmStatic
        fun getProbeAnsweredEvent(probe: Probe<*>, confidence: Confidence) : TrackedEvent {
            // The confidence title is appended to the action with no separator, so each confidence
            // level gives its own action string; the label is AvalonEventGenerator.syncValue of
            // the probe type.
            return TrackedEvent(SMARTBOOK_CATEGORY, PROBE_ANSWERED_EVENT_ACTION + confidence.title, AvalonEventGenerator.syncValue(probe.type))
        }
    }
}
