package com.landeto.smartfactory.scoring

import com.landeto.smartfactory.probe.fillin.FillInRules
import java.text.Normalizer
import java.util.Locale

/**
 * Compares a typed answer with an accepted one under a fill-in probe's rules.
 */
internal class TextMatcher(private val rules: FillInRules) {

    fun matches(given: String, accepted: String): Boolean {
        val a = normalize(given)
        val b = normalize(accepted)
        if (a == b) return true
        return rules.ignoreSpelling && b.isNotEmpty() && editDistance(a, b) <= spellingTolerance(b.length)
    }

    /**
     * Trims, then applies each rule that loosens the comparison: case, accents, punctuation and
     * spacing. Runs of whitespace always count as one space.
     */
    fun normalize(text: String): String {
        var result = text.trim()
        if (!rules.caseSensitive) result = result.lowercase(Locale.ROOT)
        if (rules.ignoreAccents) {
            result = Normalizer.normalize(result, Normalizer.Form.NFD).replace(COMBINING_MARKS, "")
        }
        if (rules.ignorePunctuation) result = result.replace(PUNCTUATION, "")
        result = if (rules.ignoreSpacing) result.replace(WHITESPACE, "") else result.replace(WHITESPACE, " ")
        return result.trim()
    }

    companion object {
        private val COMBINING_MARKS = Regex("\\p{Mn}+")
        private val PUNCTUATION = Regex("\\p{P}+")
        private val WHITESPACE = Regex("\\s+")

        /**
         * Typos allowed when spelling is ignored: none in words of up to 3 letters, one up to 7,
         * two beyond.
         */
        fun spellingTolerance(length: Int): Int = when {
            length <= 3 -> 0
            length <= 7 -> 1
            else -> 2
        }

        /**
         * Edits between two texts: insertions, deletions, substitutions and swaps of two
         * neighbouring letters ("opne" for "open" is one edit).
         */
        fun editDistance(a: String, b: String): Int {
            val d = Array(a.length + 1) { IntArray(b.length + 1) }
            for (i in 0..a.length) d[i][0] = i
            for (j in 0..b.length) d[0][j] = j
            for (i in 1..a.length) {
                for (j in 1..b.length) {
                    val cost = if (a[i - 1] == b[j - 1]) 0 else 1
                    d[i][j] = minOf(d[i - 1][j] + 1, d[i][j - 1] + 1, d[i - 1][j - 1] + cost)
                    if (i > 1 && j > 1 && a[i - 1] == b[j - 2] && a[i - 2] == b[j - 1]) {
                        d[i][j] = minOf(d[i][j], d[i - 2][j - 2] + 1)
                    }
                }
            }
            return d[a.length][b.length]
        }
    }
}
