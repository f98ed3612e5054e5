/*
 * Builds the spoken label and hint for a choice cell from its ChoiceState, its row prompt and the
 * formats in MatchingStrings; description joins the two.
 */
package com.landeto.probedecklib.control.probe.matching

internal object MatchingAccessibility {
    /**
     * Null or blank text gives an empty string; any other text is trimmed and ends with exactly
     * one added period, so "Apple" becomes "Apple.".
     */
    fun accessibleText(text: CharSequence?): String {
        val trimmedText = text?.toString()?.trim().orEmpty()
        return when {
            trimmedText.isEmpty() -> ""
            trimmedText.endsWith(".") -> trimmedText
            else -> "$trimmedText."
        }
    }

    /**
     * Blank parts are dropped, so a label with a null hint gives just the label.
     */
    fun description(label: String, hint: String?): String {
        return listOf(label, hint.orEmpty())
            .filter { it.isNotBlank() }
            .joinToString(" ")
    }

    /**
     * Returns null for a cell that cannot be interacted with. A highlighted cell names the
     * currently selected choice, and falls back to the change hint when nothing is selected.
     */
    fun hint(
        state: ChoiceState,
        isInteractive: Boolean,
        selectedChoiceText: CharSequence?,
        strings: MatchingStrings,
    ): String? {
        if (!isInteractive) return null

        return when (state) {
            ChoiceState.NotHighlighted -> strings.changeMatchHint
            ChoiceState.Selected -> strings.selectedMatchHint
            ChoiceState.Highlighted -> {
                val selectedText = accessibleText(selectedChoiceText)
                if (selectedText.isEmpty()) {
                    strings.changeMatchHint
                } else {
                    strings.switchHintFormat.format(selectedText)
                }
            }
        }
    }

    /**
     * A selected cell is announced by its choice text alone. Otherwise, a no-match row or an empty
     * prompt uses notMatchedFormat, and any other case fills matchedWithFormat with the choice
     * first and then the prompt.
     */
    fun label(
        choiceText: CharSequence?,
        promptText: CharSequence?,
        isNoMatchRow: Boolean,
        state: ChoiceState,
        strings: MatchingStrings,
    ): String {
        val choice = accessibleText(choiceText)
        if (state == ChoiceState.Selected) return choice

        val prompt = accessibleText(promptText)
        return if (isNoMatchRow || prompt.isEmpty()) {
            strings.notMatchedFormat.format(choice)
        } else {
            strings.matchedWithFormat.format(choice, prompt)
        }.trim()
    }
}
