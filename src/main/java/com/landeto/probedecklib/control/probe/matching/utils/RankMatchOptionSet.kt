/*
 * Builds a ranking set whose fixed labels are row positions. add labels each new row with the
 * count of earlier rows plus one, so the first row gets "1" and the third gets "3", and it copies
 * the choices into a new list.
 */
package com.landeto.probedecklib.control.probe.matching.utils

class RankMatchOptionSet(private val numOptions: Int) : MatchOptionSet(numOptions) {

    fun add(
            id: String?,
            choicesText: List<Choice>,
            remediationText: MatchLabel?,
            debugColor: Int
    ) {
        options.add(
                Option(
                        id,
                        MatchLabel("${options.size + 1}"),
                        choicesText.toMutableList(),
                        remediationText,
                        debugColor
                )
        )
    }
}
