/*
 * A serializable flashcard that fills the library's FlashCard contract, with question and answer
 * text taken from its two faces.
 */
package com.landeto.readerShellApp.rest.models.resource

import com.landeto.probedecklib.core.FlashcardAction
import java.io.Serializable
import com.landeto.probedecklib.model.probe.Blankable
import com.landeto.probedecklib.model.probe.FlashCard

class Flashcard(
        val id: String,
        override val front: FlashcardFace,
        override val back: FlashcardFace,
        @Transient override var actions: Array<FlashcardAction> = emptyArray()
) : FlashCard, Serializable {
    /**
     * Prefers the top text, then the bottom text, else an empty string; for example, a null top
     * and a bottom of "Paris" give "Paris".
     */
    val question: String = front.contentTop ?: front.contentBottom ?: ""
    val answer: String = back.contentTop ?: back.contentBottom ?: ""
    var removed = false

    /**
     * Transient, so Java serialization leaves this out of the stream.
     */
    @Transient
    override val blankMarker: Blankable.BlankMarker = Blankable.BlankMarker("_Blank_", false)
}
