package com.landeto.ePubReader.android.models.gson

import com.example.readerlib.R
import com.squareup.moshi.JsonClass
import kotlin.jvm.JvmStatic

/**
 * Lists highlight colors, each tied to a class name string and to an opaque and a translucent
 * color resource. toResourceId maps a color to a resource id, and fromClassName turns a class name
 * back into a color.
 */
@JsonClass(generateAdapter = false)
enum class AnnotationColor (val className: String) {

    YELLOW("yellow-highlight"),
    BLUE("blue-highlight"),
    GREEN("green-highlight"),
    PINK("pink-highlight");

    /**
     * For example, YELLOW with true gives reader_acs_note_yellow_transparent, and with false gives
     * reader_acs_note_yellow.
     */
    fun toResourceId(isTranslucent: Boolean): Int {
        return when (this) {
            YELLOW -> when (isTranslucent) {
                true -> R.color.reader_acs_note_yellow_transparent
                false -> R.color.reader_acs_note_yellow
            }
            BLUE -> when (isTranslucent) {
                true -> R.color.reader_acs_note_blue_transparent
                false -> R.color.reader_acs_note_blue
            }
            GREEN -> when (isTranslucent) {
                true -> R.color.reader_acs_note_green_transparent
                false -> R.color.reader_acs_note_green
            }
            PINK -> when (isTranslucent) {
                true -> R.color.reader_acs_note_pink_transparent
                false -> R.color.reader_acs_note_pink
            }
        }
    }

    companion object {
        @JvmStatic
        fun fromClassName(className: String): AnnotationColor? {
            for (type in values()) {
                if (type.className == className) {
                    return type
                }
            }
            return null
        }
    }
}
