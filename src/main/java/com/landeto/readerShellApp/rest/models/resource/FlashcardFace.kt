/*
 * Holds one side of a flashcard, made of optional top and bottom text plus an optional image
 * asset, and compares them field by field.
 */
package com.landeto.readerShellApp.rest.models.resource

import java.io.Serializable
import com.landeto.probedecklib.model.probe.FlashCard

data class FlashcardFace(override val contentTop: String?,
                         override val contentBottom: String? = null,
                         override val asset: FlashcardAsset? = null) : FlashCard.Face, Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FlashcardFace) return false

        if (contentTop != other.contentTop) return false
        if (contentBottom != other.contentBottom) return false
        // Delegates to FlashcardAsset.equals, so two assets with the same id match even if their
        // paths differ.
        if (asset != other.asset) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable String returns 0 for null, so a face with no top text
        // still hashes.
        var result = contentTop.hashCode()
        result = 31 * result + contentBottom.hashCode()
        result = 31 * result + (asset?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FlashcardFace(contentTop=$contentTop, contentBottom=$contentBottom, asset=$asset)"
    }

}
