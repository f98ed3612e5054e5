package com.landeto.probedecklib.model.probe.attachment

import java.util.Locale

/**
 * The file format of an image attachment, known from its file extension.
 */
enum class FormatType(vararg val extensions: String) {
    png("png"),
    jpeg("jpg", "jpeg"),
    gif("gif"),
    svg("svg"),
    webp("webp"),
    unknown;

    companion object {
        /** The format with this extension (without its dot, any case); unknown when none has it. */
        @JvmStatic
        fun fromExtension(extension: String?): FormatType {
            val ext = extension?.trimStart('.')?.lowercase(Locale.ROOT) ?: return unknown
            return entries.firstOrNull { ext in it.extensions } ?: unknown
        }
    }
}
