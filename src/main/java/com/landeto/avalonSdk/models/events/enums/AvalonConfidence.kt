package com.landeto.avalonSdk.models.events.enums

/**
 * How sure the learner said they were of an answer; [value] goes into the response's JSON.
 */
enum class AvalonConfidence(val value: String) {
    CONFIDENT("confident"),
    UNSURE("unsure"),
    NOT_CONFIDENT("notConfident");
}
