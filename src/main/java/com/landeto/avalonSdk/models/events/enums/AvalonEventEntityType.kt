package com.landeto.avalonSdk.models.events.enums

/**
 * What an event is about; [value] is the "type" written into the entity's JSON.
 */
enum class AvalonEventEntityType(val value: String) {
    QUESTION("question"),
    QUESTIONRESPONSE("questionResponse"),
    QUESTIONCHALLENGE("questionChallenge"),
    COMPLETIONSCORE("completionScore"),
    READERNAVIGATION("readerNavigation"),
    TIMELOG("timeLog");
}
