/*
 * Private extensions that find media attachments on any probe. findByteAttachmentWithType returns
 * the first ByteAttachment of the given type, or null. The image and audio properties query it,
 * and hasMediaAttachments is true when either one exists.
 */
package com.landeto.probedecklib.control.probe.selecttext

import com.landeto.probedecklib.model.probe.Probe
import com.landeto.probedecklib.model.probe.attachment.Attachment
import com.landeto.probedecklib.model.probe.attachment.AttachmentType
import com.landeto.probedecklib.model.probe.attachment.ByteAttachment

private val Probe<*>.hasMediaAttachments : Boolean
    get() {
        return (audioAttachment != null || imageAttachment != null)
    }

private val Probe<*>.imageAttachment : Attachment?
    get() {
        return findByteAttachmentWithType(AttachmentType.image)
    }

private val Probe<*>.audioAttachment : Attachment?
    get() {
        return findByteAttachmentWithType(AttachmentType.audio)
    }

private fun Probe<*>.findByteAttachmentWithType(assetType: AttachmentType) : Attachment? {
    return this.attachments.find {
        // Attachments of the right type that are not ByteAttachment are ignored.
        it is ByteAttachment && it.type == assetType
    }
}
