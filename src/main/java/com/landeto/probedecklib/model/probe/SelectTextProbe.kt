package com.landeto.probedecklib.model.probe

import com.landeto.probedecklib.model.answer.SelectTextAnswer

/**
 * A select-text probe: a passage cut into tokens, some of which can be selected (and, for the
 * select-and-replace type, replaced).
 */
interface SelectTextProbe : SelectAndReplaceProbe {
    val text: Array<SelectText>

    /** One token of the passage. */
    interface SelectText {
        val id: String
        /** The text shown; a select-and-replace card writes the learner's replacement here. */
        var text: String
        /** The token's text as the probe gave it. */
        val originalText: String
        val isSelectable: Boolean
        val associatedAnswer: SelectTextAnswer?
    }

    /**
     * A token: plain text, or a selectable choice carrying its answer, whose id and text it
     * takes.
     */
    class SelectTextToken private constructor(
        override val originalText: String,
        override val associatedAnswer: SelectTextAnswer?,
    ) : SelectText {
        constructor(text: String) : this(text, null)
        constructor(associatedAnswer: SelectTextAnswer) : this(associatedAnswer.answerText, associatedAnswer)

        override val id: String
            get() = associatedAnswer?.id ?: ""

        override var text: String = originalText

        override val isSelectable: Boolean
            get() = associatedAnswer != null
    }
}
