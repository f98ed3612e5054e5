package com.landeto.probedecklib.model.probe.fillIn

/**
 * A blank written in the question as a run of underscores, e.g. "____".
 */
open class UnderlinedFillInBlank : FillInBlank {

    constructor() : super(null)

    constructor(blank: String) : super(blank)

    override fun replaceFirst(question: String, answerBlank: String): String {
        val blank = blankField
        if (blank.isNullOrEmpty()) return question
        val index = question.indexOf(blank)
        return if (index < 0) question else question.replaceRange(index, index + blank.length, answerBlank)
    }

    companion object {
        private val UNDERLINE = Regex("_{2,}")

        /** The first run of two or more underscores in the text; an empty blank when there is none. */
        @JvmStatic
        fun create(searchString: String?): UnderlinedFillInBlank {
            val match = searchString?.let { UNDERLINE.find(it) } ?: return UnderlinedFillInBlank()
            return UnderlinedFillInBlank(match.value)
        }
    }
}
