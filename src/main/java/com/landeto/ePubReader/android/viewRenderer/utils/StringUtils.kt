package com.landeto.ePubReader.android.viewRenderer.utils

/** Searches in page markup. */
object StringUtils {

    /**
     * Every piece of input that starts at startingMarker and runs up to (not including)
     * endDelimiter. With includeMarker the piece starts with the marker itself, otherwise right
     * after it. With a finalDelimiter, a piece also ends at the first finalDelimiter if that comes
     * before endDelimiter. A marker with no delimiter after it gives no piece.
     */
    @JvmStatic
    fun findAllSubstringsFromInputToDelimiter(
        input: CharSequence,
        startingMarker: String,
        replaceMarker: Boolean,
        endDelimiter: String,
        finalDelimiter: String? = null
    ): List<String> {
        val text = input.toString()
        val found = mutableListOf<String>()
        var from = 0
        while (startingMarker.isNotEmpty()) {
            val markerAt = text.indexOf(startingMarker, from)
            if (markerAt < 0) break
            val valueAt = markerAt + startingMarker.length
            val end = endOf(text, valueAt, endDelimiter, finalDelimiter)
            if (end < 0) break
            found.add(text.substring(if (replaceMarker) markerAt else valueAt, end))
            from = valueAt
        }
        return found
    }

    /**
     * Like findAllSubstringsFromInputToDelimiter, with the start found by a regular expression:
     * each match (included when replaceMarker, else skipped) up to endDelimiter.
     */
    @JvmStatic
    fun findAllSubstringsFromInputToDelimiterUsingRegex(
        input: CharSequence,
        startingRegex: String,
        replaceMarker: Boolean,
        endDelimiter: String
    ): List<String> {
        val text = input.toString()
        return Regex(startingRegex).findAll(text).mapNotNull { match ->
            val end = endOf(text, match.range.last + 1, endDelimiter, null)
            if (end < 0) null else text.substring(if (replaceMarker) match.range.first else match.range.last + 1, end)
        }.toList()
    }

    private fun endOf(text: String, from: Int, endDelimiter: String, finalDelimiter: String?): Int {
        val end = text.indexOf(endDelimiter, from)
        val final = finalDelimiter?.let { text.indexOf(it, from) } ?: -1
        return when {
            end < 0 -> final
            final in 0 until end -> final
            else -> end
        }
    }
}
