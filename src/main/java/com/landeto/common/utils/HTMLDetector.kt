package com.landeto.common.utils

/**
 * Tells HTML markup from plain text, e.g. for credits that may come with tags or entities.
 */
object HTMLDetector {
    private val TAG = Regex("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>")
    private val ENTITY = Regex("&(#\\d+|#x[0-9a-fA-F]+|[a-zA-Z]+);")

    /**
     * True when the text holds an HTML tag (such as <i> or <a href="...">) or an entity (such as
     * &amp;); false for null or plain text.
     */
    @JvmStatic
    fun isHtml(text: String?): Boolean {
        if (text.isNullOrEmpty()) {
            return false
        }
        return TAG.containsMatchIn(text) || ENTITY.containsMatchIn(text)
    }
}
