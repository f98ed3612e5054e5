package com.landeto.probedecklib.control.probe.matching

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewStub
import com.landeto.probedecklib.R
import com.landeto.probedecklib.control.probe.matching.utils.MatchLabel
import com.landeto.probedecklib.control.probe.matching.utils.MatchOptionSet
import com.landeto.probedecklib.control.probe.matching.utils.PlainMatchOptionSet
import com.landeto.probedecklib.control.probe.matching.utils.RankMatchOptionSet
import com.landeto.probedecklib.model.probe.MatchingProbe
import com.landeto.probedecklib.model.probe.ProbeType
import com.landeto.probedecklib.utils.dpToPx
import com.landeto.probedecklib.utils.measureTextHeight

class ProbeCardMatchHelper {
    companion object {
        /**
         * This is subtracted through dpToPx from both the choice width and the remediation width, so
         * both texts are measured against the same horizontal allowance.
         */
        private const val MARGIN_OFFSET = 48

        private fun getRowHeightTextProbe(
            parent: ViewGroup,
            longestText: String,
            cellWidth: Int,
            textSizeId: Int,
        ): Int =
            measureTextHeight(cellWidth, longestText, textSizeId, parent.context)

        /**
         * Expand the prompt answers to a [MatchOptionSet].
         */
        fun buildMatchOptions(probe: MatchingProbe): MatchOptionSet? {
            // The matching branch indexes these colors by row without a bounds check. It needs at
            // least answers.size entries.
            val choiceColors: IntArray =
                MatchOptionSet.buildColors(probe.answers.size)

            // Stays null when the probe type is neither matching nor rank.
            var matchOptions: MatchOptionSet? = null

            // Build the correct answer options
            if (probe.type == ProbeType.matching) {
                val promptOptions = PlainMatchOptionSet(probe.answers.size)
                matchOptions = promptOptions

                for (i in probe.answers.indices) {
                    val color = choiceColors[i]
                    val possibles = probe.answers[i]
                    val base: MutableList<MatchOptionSet.Choice> = ArrayList()

                    // Populate the full-text lists
                    for (e in possibles.choices.entries) {
                        // The answer id and the source are both the row id, so every choice traces
                        // back to the row it was built from.
                        val answerId = possibles.id
                        val source = possibles.id
                        base.add(MatchOptionSet.Choice(answerId, source, e, color, probe))
                    }

                    // For each prompt line - these are the rows, prompt and answer choices
                    promptOptions.add(
                        possibles.id,
                        MatchLabel(possibles.prompt),
                        base,
                        MatchLabel(possibles.remediation),
                        color,
                    )
                }
            }

            // The two type checks exclude each other, so at most one option set is built and
            // returned.
            if (probe.type == ProbeType.rank) {
                val rankOptions = RankMatchOptionSet(probe.answers.size)
                matchOptions = rankOptions

                for (i in probe.answers.indices) {
                    // If there are not more colors than rows, every rank row uses the same
                    // fallback color resource.
                    val color = if (probe.answers.size < choiceColors.size) {
                        choiceColors[i]
                    } else {
                        R.color.matchingPromptStrokeColor
                    }
                    val possibles = probe.answers[i]
                    val base: MutableList<MatchOptionSet.Choice> = ArrayList()

                    // Populate the full-text lists
                    for (e in possibles.choices.entries) {
                        val id = possibles.id
                        val source = possibles.id
                        base.add(MatchOptionSet.Choice(id, source, e, color, probe))
                    }

                    // For each prompt line - these are the rows, prompt and answer choices
                    rankOptions.add(
                        possibles.id,
                        base,
                        MatchLabel(possibles.remediation),
                        color,
                    )
                }
            }

            return matchOptions
        }

        /**
        Figure out how tall all the matching cell choices need to be.
         */
        fun calculateMaxChoiceHeight(parent: ViewGroup, longestMovableText: String, longestFixedText: String?): Int {

            // cell width: fraction of the screen width minus paddings and margins
            val defaultCellWidthPercentage: Float = parent.resources.getFraction(R.fraction.match_cell_choice_percentage, 1, 1)
            val screenWidth = parent.context.resources.displayMetrics.widthPixels
            // The parent's layout params must be MarginLayoutParams, or this cast throws.
            val lp = parent.layoutParams as ViewGroup.MarginLayoutParams
            // The cell takes a fraction of what remains after margins, paddings and the offset.
            // With 900 px remaining and a fraction of 0.5, cellWidth is 450.
            val cellWidth: Int = ((screenWidth
                        - (lp.leftMargin + lp.rightMargin + parent.paddingLeft + parent.paddingRight)
                        - dpToPx(MARGIN_OFFSET)
                    ) * defaultCellWidthPercentage).toInt()

            val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.probe_matching_choice_layout, parent, false)
                val placeholder = layout.findViewById<ViewStub>(R.id.vs_choice)
                val density = parent.resources.displayMetrics.density
            val minHeight = parent.resources.getDimension(R.dimen.match_row_min_height).toInt()
            // The longest movable and fixed texts are measured in a cell's width, so every choice
            // cell gets the taller one's height.
            val choiceHeight: Int = maxOf(getRowHeightTextProbe(parent, longestMovableText, cellWidth, R.dimen.text_scale_title_small),
                getRowHeightTextProbe(parent, longestFixedText ?: "", cellWidth, R.dimen.text_scale_title_small))
            parent.removeView(layout)
            // Short or empty text still yields at least the minimum row height.
            return maxOf(choiceHeight, minHeight)
        }

        /**
        Figure out how tall the matching cell remediation needs to be.
         */
        fun calculateRemediationHeight(parent: ViewGroup, remediation: String): Int {
            val screenWidth = parent.context.resources.displayMetrics.widthPixels
            val lp = parent.layoutParams as ViewGroup.MarginLayoutParams
            // Remediation spans the whole remaining width, with no percentage applied.
            val remediateWidth: Int = (screenWidth - (lp.leftMargin + lp.rightMargin + parent.paddingLeft + parent.paddingRight) - dpToPx(MARGIN_OFFSET))
            val density = parent.resources.displayMetrics.density
            val minRemediateHeight = parent.resources.getDimension(R.dimen.remediation_min_height).toInt()
            val measuredHeight = measureTextHeight(
                remediateWidth,
                remediation,
                R.dimen.text_scale_title_small,
                parent.context
            )
            // Empty or short remediation text is given at least the minimum remediation height.
            return maxOf(minRemediateHeight, measuredHeight)
        }
    }
}
