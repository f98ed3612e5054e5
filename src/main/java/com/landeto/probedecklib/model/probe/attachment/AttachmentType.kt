package com.landeto.probedecklib.model.probe.attachment

/**
 * The kinds of media attachment; a content package names them in an asset's "type".
 */
enum class AttachmentType {
    image,
    audio,
}
