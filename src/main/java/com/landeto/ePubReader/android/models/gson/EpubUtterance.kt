package com.landeto.ePubReader.android.models.gson

/**
 * One piece of page text to read aloud, as the page script sends it: its id, the text, the span
 * it came from, the text as it should be spoken, and where it is (CFI and index in the page).
 */
class EpubUtterance(
    val id: String,
    val text: String,
    val spanId: Int,
    val editedText: String,
    val cfi: String? = null,
    val index: Int = -1
) {
    companion object {
        /** Text to speak that belongs to no place in the book (an announcement). */
        @JvmStatic
        fun invalidUtterance(text: String): EpubUtterance = EpubUtterance(id = "", text = text, spanId = -1, editedText = text)
    }
}
