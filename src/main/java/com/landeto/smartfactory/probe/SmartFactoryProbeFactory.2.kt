package com.landeto.smartfactory.probe

import com.landeto.common.utils.MHEFileUtils
import com.landeto.probedecklib.model.probe.attachment.Attachment
import com.landeto.probedecklib.model.probe.attachment.AttachmentType
import com.landeto.probedecklib.model.probe.attachment.FileAttachment
import com.landeto.probedecklib.model.probe.attachment.FormatType
import com.landeto.probedecklib.model.probe.attachment.ImageFileAttachment
import com.landeto.smartfactory.air.model.Asset
import com.landeto.smartfactory.air.model.FillInTheBlankProbe
import com.landeto.smartfactory.probe.fillin.FillInRules
import java.io.File

/**
 * Adding a constant to AttachmentType needs a branch here, because this when is an exhaustive
 * expression over the enum.
 */
fun Asset.toAttachment(onRequestAssetPath: (String) -> String): Attachment {
    // valueOf throws IllegalArgumentException unless the asset's type string exactly matches a
    // constant name, case included.
    val type = AttachmentType.valueOf(type)
    val fileName = onRequestAssetPath(id)
    return when (type) {
        AttachmentType.image -> ImageFileAttachment(
            longText,
            type,
            null,
            metadata?.credit,
            File(fileName),
            null,
            FormatType.fromExtension(MHEFileUtils.getFileExtension(fileName))
        )
        // Audio attachments take the transcript text where images take longText, and carry no
        // format type.
        AttachmentType.audio -> FileAttachment(
            transcript?.text,
            AttachmentType.audio,
            null,
            metadata?.credit,
            File(fileName)
        )
    }
}

fun FillInTheBlankProbe.toFillInRules(productLevelIgnoreSpelling: Boolean): FillInRules {
    // A product-level true overrides the probe, so a probe cannot switch spelling checks back on.
    // Null probe flags count as false, and spacing is always ignored.
    val ignoreSpelling = (productLevelIgnoreSpelling || ignoreSpelling == true)
    return FillInRules(
        caseSensitive == true,
        ignoreSpelling,
        allowAnyOrder == true,
        ignorePunctuation == true,
        ignoreAccents == true,
        ignoreSpacing = true
    )
}
