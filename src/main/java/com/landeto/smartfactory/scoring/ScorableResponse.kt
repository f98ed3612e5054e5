package com.landeto.smartfactory.scoring

/**
 * A learner's response in the form the scoring engine reads. Each probe type has its own kind.
 */
sealed interface ScorableResponse

/** The id of the one answer picked on a single-answer multiple choice probe. */
class MultipleChoiceSingleSelectScorableResponse(val selectedId: String) : ScorableResponse

/** The ids of every answer picked on a multi-answer multiple choice probe. */
class MultipleChoiceMultiSelectScorableResponse(val selectedIds: Array<String>) : ScorableResponse

/** The truth value the learner picked on a true/false probe. */
class TrueFalseScorableResponse(val value: Boolean) : ScorableResponse

/** The ids of the tokens selected on a select-text probe. */
class SelectTextScorableResponse(val selectedIds: Array<String>) : ScorableResponse

/**
 * The values entered for the blanks of a fill-in probe, one item per blank.
 */
class FillInScorableResponse(val items: Array<FillInItem>) : ScorableResponse {
    /** The values given for one blank. Its text form is a JSON object. */
    class FillInItem(val blankId: String, val values: Array<String>) {
        override fun toString(): String = fillInItemJson(blankId, values)
    }
}

/**
 * The tokens selected on a select-and-replace probe, each with the text it was replaced by.
 */
class SelectAndReplaceScorableResponse(val items: Array<FillInItem>) : ScorableResponse {
    /** One selected token and its (possibly replaced) text. Its text form is a JSON object. */
    class FillInItem(val blankId: String, val values: Array<String>) {
        override fun toString(): String = fillInItemJson(blankId, values)
    }
}

/**
 * How a matching or ranking probe was arranged: for each row id, the keys of the choices the
 * learner placed in that row. Distractor rows have the id "".
 */
class MatchingScorableResponse(val rows: Map<String, List<String>>) : ScorableResponse

private fun fillInItemJson(blankId: String, values: Array<String>): String =
    org.json.JSONObject()
        .put("key", blankId)
        .put("values", org.json.JSONArray(values.toList()))
        .toString()
