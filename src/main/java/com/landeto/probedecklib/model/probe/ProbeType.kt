package com.landeto.probedecklib.model.probe

/**
 * The kinds of probe card the deck can show.
 */
enum class ProbeType {
    multipleChoiceSingleAnswer,
    multipleChoiceMultiAnswer,
    fillIn,
    matching,
    rank,
    selectText,
    selectAndReplaceText,
    deconstruction,
}
