package com.landeto.probedecklib.adapter

import java.io.Serializable

/**
 * What a FlashCardFragment tells the deck that shows it: a card was flipped, or the learner moves
 * on to the next card. It travels in the fragment's arguments, hence Serializable.
 */
interface FlashCardAdapterCallback : Serializable {
    fun flipFlashCard()

    fun performNextFlashCard()
}
