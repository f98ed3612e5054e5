package com.landeto.probedecklib.model.probe

/**
 * The kinds of probe card the deck can show.
 */
enum class ProbeType {
    // ProbeCardDeck picks the cards by ordinal, two types a pair of cards: keep this order.
    multipleChoiceSingleAnswer,
    multipleChoiceMultiAnswer,
    matching,
    rank,
    fillIn,
    deconstruction,
    selectText,
    selectAndReplaceText,
}
