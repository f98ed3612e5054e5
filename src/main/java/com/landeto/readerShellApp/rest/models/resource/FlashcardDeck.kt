/*
 * A deck of flashcards under a publish id, whose equality and hash use the array contents rather
 * than array identity.
 */
package com.landeto.readerShellApp.rest.models.resource

import java.io.Serializable

data class FlashcardDeck(val publishId: String, val flashcards: Array<Flashcard>) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FlashcardDeck) return false

        if (publishId != other.publishId) return false
        // A plain == on arrays would compare references, so two decks holding equal elements would
        // not match.
        if (!flashcards.contentEquals(other.flashcards)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = publishId.hashCode()
        // Uses the same two inputs as equals, so decks that are equal get equal hash codes.
        result = 31 * result + flashcards.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "FlashcardDeck(publishId=$publishId, flashcards=${flashcards.contentToString()})"
    }

}
