package com.landeto.readerShellApp.rest.models.resource

import com.landeto.probedecklib.model.probe.attachment.AttachmentType
import com.landeto.probedecklib.model.probe.attachment.FormatType
import com.landeto.probedecklib.model.probe.attachment.ImageFileAttachment
import com.landeto.readerShellApp.application.ReaderApplication
import importer.ViewIntentImporter
import java.io.File

/**
 * The image file path is resolved from id and path when the asset is constructed: the file the
 * asset was downloaded to in the app's media folder (as assignment assets are kept).
 */
data class FlashcardAsset(val id: String,
                          val path: String,
                          override val accessibilityDescription: String,
                          override val credit: String?) : ImageFileAttachment(accessibilityDescription, AttachmentType.image, null, credit,
        File(ViewIntentImporter.mediaDirectory(ReaderApplication.getAppContext()), ViewIntentImporter.assetRelativePath(id, path)),
        null, FormatType.fromExtension(File(path).extension)) {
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
        // Only the id contributes, as in equals.
        return id.hashCode()
    }

    override fun toString(): String {
        // Lists only this class's four fields.
        return "FlashcardAsset(id=$id, path=$path, accessibilityDescription=$accessibilityDescription, credit=$credit)"
    }

}
