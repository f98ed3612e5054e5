package com.landeto.readerShellApp.rest.models.resource

import com.landeto.probedecklib.model.probe.attachment.AttachmentType
import com.landeto.probedecklib.model.probe.attachment.ImageAttachment
import java.io.File
import storage.Paths

/**
 * The image file path is resolved from id and path when the asset is constructed.
 */
data class FlashcardAsset(val id: String,
                          val path: String,
                          override val accessibilityDescription: String,
                          override val credit: String?) : ImageAttachment(accessibilityDescription, AttachmentType.image, credit = credit, file = File(Paths.resolve(id, path))) {
    // Assets are considered equal when their ids match.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so a subclass instance never equals a FlashcardAsset.
        if (javaClass != other?.javaClass) return false

        other as FlashcardAsset

        // Path, description and credit are not compared.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + accessibilityDescription.hashCode()
        // A null credit contributes 0.
        result = 31 * result + (credit?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Lists only this class's four fields.
        return "FlashcardAsset(id=$id, path=$path, accessibilityDescription=$accessibilityDescription, credit=$credit)"
    }

}
