/*
 * Builds a matching set in which the caller supplies each row's fixed label. add appends one row
 * and copies the given choices into a new mutable list, so later swaps never alter the caller's
 * list.
 */
package com.landeto.probedecklib.control.probe.matching.utils

class PlainMatchOptionSet(numOptions: Int) : MatchOptionSet(numOptions) {

    fun add(
            id: String?,
            fixedText: MatchLabel?,
            choicesText: List<Choice>,
            remediationText: MatchLabel?,
            debugColor: Int
    ) {
        options.add(
                Option(
                        id,
                        fixedText,
                        choicesText.toMutableList(),
                        remediationText,
                        debugColor
                )
        )
    }
}
