package com.landeto.probedecklib.model.probe

import com.landeto.probedecklib.core.FlashcardAction
import com.landeto.probedecklib.model.probe.attachment.ImageFileAttachment
import java.io.Serializable

/**
 * A flash card: a front face (the question) and a back face (the answer), and the actions its
 * buttons offer once the card is shown. The card travels to FlashCardFragment in its arguments,
 * hence Serializable; the blank marker says how blanks in the faces' text are drawn.
 */
interface FlashCard : Blankable, Serializable {
    val front: Face
    val back: Face
    val actions: Array<FlashcardAction>

    /** One side of a card: text above and below an optional image. */
    interface Face {
        val contentTop: String?
        val contentBottom: String?
        val asset: ImageFileAttachment?
    }
}
