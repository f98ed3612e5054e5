/*
 * Builds probes from package items and checks which responses SharedScoringEngine.shared.isCorrect
 * accepts, roughly one test per scoring rule. Small helpers turn plain strings and pairs into the
 * response type each probe kind scores. For a one-blank item, accepted narrows a list of typed
 * candidates to those that pass and keeps their input order, so each expected list reads directly
 * as the passing candidates.
 */
package com.landeto.smartfactory.scoring

import com.landeto.smartfactory.SmartFactoryItems
import com.landeto.smartfactory.SmartFactoryItems.fillIn
import com.landeto.smartfactory.SmartFactoryItems.probe
import com.landeto.smartfactory.probe.SmartFactoryProbe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** SharedScoringEngine.shared.isCorrect on probes built from package items. */
class SharedScoringEngineTest {

    /**
     * Any probe kind can be passed; a response of the wrong kind for the probe throws
     * IllegalArgumentException rather than scoring false.
     */
    private fun correct(probe: SmartFactoryProbe<*>, response: ScorableResponse) =
        SharedScoringEngine.shared.isCorrect(probe, response)

    /**
     * The i-th value answers blank r(i+1), one value per blank: blanks("blue", "red") gives
     * r1=blue and r2=red.
     */
    private fun blanks(vararg values: String) = FillInScorableResponse(
        values.mapIndexed { i, v -> FillInScorableResponse.FillInItem("r${i + 1}", arrayOf(v)) }.toTypedArray())

    /**
     * Each pair is a token id and the text typed over it; with no pairs, no token is selected.
     */
    private fun replaced(vararg pairs: Pair<String, String>) = SelectAndReplaceScorableResponse(
        pairs.map { (id, text) -> SelectAndReplaceScorableResponse.FillInItem(id, arrayOf(text)) }.toTypedArray())

    /**
     * Keys are row ids, with the empty key as the distractor row, and values are the choice keys
     * placed in that row.
     */
    private fun rows(vararg pairs: Pair<String, List<String>>) = MatchingScorableResponse(mapOf(*pairs))

    /** Which of the typed values the one-blank fill-in item with these rules accepts. */
    private fun accepted(item: String, vararg typed: String, productLevelIgnoreSpelling: Boolean = false): List<String> {
        // The probe is built once and reused for every candidate.
        val p = probe(item, productLevelIgnoreSpelling)
        // Each candidate is scored alone as blank r1, e.g. "Paris", "paris" against a
        // case-sensitive item gives [Paris].
        return typed.filter { correct(p, blanks(it)) }
    }

    // One right and one wrong response for every probe type (the others below, with their rules)

    @Test
    fun multipleChoiceSingleSelect() {
        val p = probe(SmartFactoryItems.MC_SINGLE)
        // b is the answer scoring 1.0 in MC_SINGLE.
        assertTrue(correct(p, MultipleChoiceSingleSelectScorableResponse("b")))
        assertFalse(correct(p, MultipleChoiceSingleSelectScorableResponse("a")))
    }

    @Test
    fun trueFalse() {
        val p = probe(SmartFactoryItems.TRUE_FALSE)
        // The response false is the correct one because the item's correct answer is False.
        assertTrue(correct(p, TrueFalseScorableResponse(false)))
        assertFalse(correct(p, TrueFalseScorableResponse(true)))
    }

    @Test
    fun selectText() {
        val p = probe(SmartFactoryItems.SELECT_TEXT)
        // Selection order does not matter: s3 and s1 form the same set as the two answers scoring
        // 1.0.
        assertTrue(correct(p, SelectTextScorableResponse(arrayOf("s3", "s1"))))
        // This selection misses s3 and includes s2, which scores 0.0.
        assertFalse(correct(p, SelectTextScorableResponse(arrayOf("s1", "s2"))))
    }

    @Test(expected = IllegalArgumentException::class)
    fun responseOfAnotherKindIsRejected() {
        correct(probe(SmartFactoryItems.MC_SINGLE), TrueFalseScorableResponse(true))
    }

    // The rules the scoring rests on

    @Test
    fun fillInCaseRule() {
        // Without caseSensitive, case is ignored and all three spellings pass.
        assertEquals(listOf("Paris", "paris", "PARIS"), accepted(fillIn("", listOf("Paris")), "Paris", "paris", "PARIS"))
        assertEquals(listOf("Paris"), accepted(fillIn(""""caseSensitive":true""", listOf("Paris")), "Paris", "paris"))
    }

    @Test
    fun fillInAccentRule() {
        // Accents count by default, so Montreal fails against Montréal until ignoreAccents is set.
        assertEquals(listOf("Montréal"), accepted(fillIn("", listOf("Montréal")), "Montréal", "Montreal"))
        assertEquals(listOf("Montréal", "Montreal"),
            accepted(fillIn(""""ignoreAccents":true""", listOf("Montréal")), "Montréal", "Montreal"))
    }

    @Test
    fun fillInPunctuationRule() {
        // Punctuation counts by default; with ignorePunctuation, both the dropped period and the
        // added "!" pass.
        assertEquals(listOf("St. Louis"), accepted(fillIn("", listOf("St. Louis")), "St. Louis", "St Louis"))
        assertEquals(listOf("St. Louis", "St Louis", "St. Louis!"),
            accepted(fillIn(""""ignorePunctuation":true""", listOf("St. Louis")), "St. Louis", "St Louis", "St. Louis!"))
    }

    @Test
    fun fillInWhitespaceIsAlwaysIgnored() {
        // Even with ignoreSpacing false, leading, trailing, repeated and tab spacing all pass, and
        // so does no space at all; only the added letter in "Yorks" fails.
        assertEquals(listOf("  New   York ", "NewYork", "New\tYork"),
            accepted(fillIn(""""ignoreSpacing":false""", listOf("New York")), "  New   York ", "NewYork", "New\tYork", "New Yorks"))
    }

    @Test
    fun fillInTypoAllowanceOnlyWhereSpellingIsIgnored() {
        val strict = fillIn("", listOf("Paris"))
        // Against Paris, "Prias" moves the a two places to the right, which is two edits, and "Pa"
        // drops three letters, so the lenient item rejects both.
        val lenient = fillIn(""""ignoreSpelling":true""", listOf("Paris"))
        assertEquals(listOf<String>(), accepted(strict, "Pariss", "Prais"))
        // One insertion, deletion, substitution or neighbour swap in a word of 4 to 7 letters.
        assertEquals(listOf("Pariss", "Pars", "Paros", "Prais"),
            accepted(lenient, "Pariss", "Pars", "Paros", "Prais", "Prias", "Pa"))
        // The product-level setting ignores spelling even where the probe does not.
        assertEquals(listOf("Pariss"), accepted(strict, "Pariss", productLevelIgnoreSpelling = true))
        // No typo in a word of up to 3 letters; two in a word longer than 7.
        assertEquals(listOf<String>(), accepted(fillIn(""""ignoreSpelling":true""", listOf("Ulm")), "Ulp"))
        // Mississippi has 11 letters, so two edits are allowed: "Misisippi" drops two s's and
        // passes, while "Misisipi" also drops a p, making three edits, and fails.
        assertEquals(listOf("Misisippi"),
            accepted(fillIn(""""ignoreSpelling":true""", listOf("Mississippi")), "Misisippi", "Misisipi"))
    }

    @Test
    fun fillInAnyOrderBlanks() {
        val ordered = probe(fillIn("", listOf("red"), listOf("blue")))
        val anyOrder = probe(fillIn(""""allowAnyOrder":true""", listOf("red"), listOf("blue")))
        // By default, blank r1 must hold red and r2 blue.
        assertFalse(correct(ordered, blanks("blue", "red")))
        // With allowAnyOrder, swapping the two values across the blanks still counts.
        assertTrue(correct(anyOrder, blanks("blue", "red")))
        // Each value fills one blank only.
        assertFalse(correct(anyOrder, blanks("red", "red")))
    }

    @Test
    fun multiSelectNeedsTheExactSet() {
        val p = probe(SmartFactoryItems.MC_MULTI)
        // Selection order does not matter, so c and a match the set {a, c}.
        assertTrue(correct(p, MultipleChoiceMultiSelectScorableResponse(arrayOf("c", "a"))))
        assertFalse("partial set", correct(p, MultipleChoiceMultiSelectScorableResponse(arrayOf("a"))))
        assertFalse("extra choice", correct(p, MultipleChoiceMultiSelectScorableResponse(arrayOf("a", "b", "c"))))
        assertFalse("nothing", correct(p, MultipleChoiceMultiSelectScorableResponse(arrayOf())))
    }

    @Test
    fun matchingAndRankingRows() {
        val matching = probe(SmartFactoryItems.MATCHING)
        // The distractor c3 must sit in the empty-key row for the match to count.
        assertTrue(correct(matching, rows("p1" to listOf("c1"), "p2" to listOf("c2"), "" to listOf("c3"))))
        assertFalse("distractor placed in a row",
            correct(matching, rows("p1" to listOf("c1", "c3"), "p2" to listOf("c2"), "" to listOf())))
        // Every prompt row must hold its choice; moving c2 to the distractor row fails even though
        // no wrong pair is formed.
        assertFalse("a row left empty", correct(matching, rows("p1" to listOf("c1"), "p2" to listOf(), "" to listOf("c2", "c3"))))
        val ranking = probe(SmartFactoryItems.ORDERING)
        // A ranking is scored with the same row response: each row key must hold its own key as
        // its choice.
        assertTrue(correct(ranking, rows("k2" to listOf("k2"), "k1" to listOf("k1"), "k3" to listOf("k3"))))
        // Putting k3 in row k1 and k1 in row k3 fails.
        assertFalse("last two swapped", correct(ranking, rows("k2" to listOf("k2"), "k1" to listOf("k3"), "k3" to listOf("k1"))))
    }

    @Test
    fun selectAndReplaceRules() {
        val editable = probe(SmartFactoryItems.selectAndReplace(editable = true))
        // Any accepted replacement counts, and surrounding spaces are trimmed; case is not
        // ignored.
        assertTrue("another accepted value, spaces trimmed", correct(editable, replaced("s1" to "  walks ")))
        assertFalse("case is kept", correct(editable, replaced("s1" to "Goes")))
        assertFalse("left as it was", correct(editable, replaced("s1" to "go")))
        assertFalse("extra token selected", correct(editable, replaced("s1" to "goes", "s2" to "school")))
        // An empty response selects no token, so it fails.
        assertFalse("nothing selected", correct(editable, replaced()))
        // Where the text may not be edited, the selection alone is scored.
        val selectOnly = probe(SmartFactoryItems.selectAndReplace(editable = false))
        // With editing off, typed text is not compared: selecting s1 and leaving "go" passes,
        // while selecting s2 fails.
        assertTrue(correct(selectOnly, replaced("s1" to "go")))
        assertFalse(correct(selectOnly, replaced("s2" to "school")))
    }
}
