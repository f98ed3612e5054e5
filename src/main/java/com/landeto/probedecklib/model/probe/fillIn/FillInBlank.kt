package com.landeto.probedecklib.model.probe.fillIn

/**
 * A blank found in a question's text. blankField is the blank's text as it stands in the question;
 * empty or null when none was found.
 */
abstract class FillInBlank(protected val blankField: String?) {

    /** Whether this blank still stands in the text. */
    fun isPresent(question: String?): Boolean =
        !blankField.isNullOrEmpty() && question?.contains(blankField) == true

    /** The question with this blank's first occurrence replaced by answerBlank. */
    abstract fun replaceFirst(question: String, answerBlank: String): String

    /** Whether this blank stands in the text (the result card's test before it fills one). */
    fun contains(text: String?): Boolean = isPresent(text)

    /** Replaces this blank's first occurrence in text, in place, with answerBlank. */
    fun replace(text: StringBuilder, answerBlank: String) {
        val replaced = replaceFirst(text.toString(), answerBlank)
        text.setLength(0)
        text.append(replaced)
    }
}
