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
}
