package com.landeto.avalonSdk.models.events.enums

import com.landeto.avalonSdk.probeRendererOperationModes.OperationMode

/**
 * Whether the learner worked with the book at hand: [WITH_READER] when the probe session renders
 * the reader (EnabledMode), [WITHOUT_READER] when it does not (DisabledMode).
 */
enum class AvalonAssessmentMode(val value: String) {
    WITH_READER("withReader"),
    WITHOUT_READER("withoutReader"),
    UNKNOWN("unknown");

    companion object {
        /**
         * No operation mode set yet gives [UNKNOWN].
         */
        @JvmStatic
        fun basedOn(operationMode: OperationMode?): AvalonAssessmentMode = when {
            operationMode == null -> UNKNOWN
            operationMode.isRenderingEnabled -> WITH_READER
            else -> WITHOUT_READER
        }
    }
}
