/*
 * Finds a blank written as a ${...} placeholder in question text, reads a response id from it and
 * replaces it with an answer. create cuts out the first placeholder, the constructor hands it to
 * UnderlinedFillInBlank, and the other methods work on that stored blankField.
 */
package com.landeto.smartfactory.probe.fillin

import com.landeto.probedecklib.model.probe.fillIn.UnderlinedFillInBlank
import java.util.regex.Matcher
import java.util.regex.Pattern

class SmartFactoryBlankFieldInFillInQuestion : UnderlinedFillInBlank {

    constructor() : super() {}

    constructor(blank: String) : super(blank) {}

    fun getResponseId(): String {
        val blankField = this.blankField
        if (!blankField.isNullOrEmpty()) {
            val index = blankField.indexOf(RESPONSE_ID_PREFIX)
            if (index >= 0) {
                val start = index + RESPONSE_ID_PREFIX.length
                // Drops the last character, which create always makes the closing brace, so
                // ${response:b1} yields b1.
                return blankField.substring(start, blankField.length - 1)
            }
        }
        return ""
    }

    override fun replaceFirst(question: String, answerBlank: String): String {
        // Quoting both sides makes the $ and braces of the blank, and any $ or backslash in the
        // answer, count as literal text rather than regex syntax.
        return question.replaceFirst(
                Pattern.quote(blankField).toRegex(),
                Matcher.quoteReplacement(answerBlank))
    }

    companion object {

        private const val FILL_IN_THE_BLANK_START_MARKER = "\${"
        private const val FILL_IN_THE_BLANK_END_MARKER = "}"

        private const val RESPONSE_ID_PREFIX = "response:"

        fun create(searchString: String?): SmartFactoryBlankFieldInFillInQuestion {
            if (searchString.isNullOrEmpty()) {
                return SmartFactoryBlankFieldInFillInQuestion()
            }

            val start = searchString.indexOf(FILL_IN_THE_BLANK_START_MARKER)
            if (start < 0) {
                return SmartFactoryBlankFieldInFillInQuestion()
            }

            // end is kept in the substring, so for "a ${x} b" start is 2, end is 5 and the blank
            // is ${x}.
            val end = searchString.indexOf(FILL_IN_THE_BLANK_END_MARKER, start)
            if (end < 0) {
                return SmartFactoryBlankFieldInFillInQuestion()
            }

            return SmartFactoryBlankFieldInFillInQuestion(
                    searchString.substring(start, end + 1))
        }
    }
}
