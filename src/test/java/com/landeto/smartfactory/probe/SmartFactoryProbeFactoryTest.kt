/*
 * Builds a probe from each kind of package item through SmartFactoryItems.probe and checks the
 * concrete probe class, its ProbeType and the fields the factory fills in. Each test casts the
 * result to the class it expects, so a wrong class fails with a ClassCastException before any
 * assertion runs. Answers are flattened into strings such as "id:text:score:remediation", so one
 * assertEquals checks every field in order. Most tests use the shared SmartFactoryItems fixtures;
 * the fill-in and second matching tests build their own items.
 */
package com.landeto.smartfactory.probe

import com.landeto.probedecklib.model.probe.ProbeType
import com.landeto.smartfactory.SmartFactoryItems
import com.landeto.smartfactory.SmartFactoryItems.probe
import com.landeto.smartfactory.air.model.Schema
import com.landeto.smartfactory.probe.fillin.SmartFactoryBlankFieldInFillInQuestion
import com.landeto.smartfactory.probe.fillin.SmartFactoryFillInProbe
import com.landeto.smartfactory.probe.matching.SmartFactoryMatchingProbe
import com.landeto.smartfactory.probe.matching.SmartFactoryRankProbe
import com.landeto.smartfactory.probe.multiplechoice.SmartFactoryMultipleChoiceMultiAnswerProbe
import com.landeto.smartfactory.probe.multiplechoice.SmartFactoryMultipleChoiceSingleAnswerProbe
import com.landeto.smartfactory.probe.multiplechoice.SmartFactoryTrueFalseProbe
import com.landeto.smartfactory.probe.selecttext.SmartFactorySelectTextAndReplaceProbe
import com.landeto.smartfactory.probe.selecttext.SmartFactorySelectTextProbe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** SmartFactoryProbeFactory.createProbe builds each probe type from a package item. */
class SmartFactoryProbeFactoryTest {

    @Test
    fun multipleChoiceSingleSelect() {
        val p = probe(SmartFactoryItems.MC_SINGLE) as SmartFactoryMultipleChoiceSingleAnswerProbe
        assertEquals(ProbeType.multipleChoiceSingleAnswer, p.type)
        // Id, learning objective and question are joined into one string, so a single check covers
        // all three fields of MC_SINGLE.
        assertEquals("mc1 lo-7 2 + 2 = ?", "${p.id} ${p.learningObjectiveId} ${p.question}")
        // A missing remediation prints as "null": b, the answer scoring 1.0, has none, while the
        // wrong answer a carries "Count again.".
        assertEquals(listOf("a:3:0.0:Count again.", "b:4:1.0:null"),
            p.getAnswers().map { "${it.id}:${it.text}:${it.score}:${it.remediation}" })
        // The shuffle flag is carried over from the item: MC_SINGLE turns it on and MC_MULTI,
        // below, leaves it off.
        assertTrue(p.shouldShuffleAnswers)
    }

    @Test
    fun multipleChoiceMultiSelect() {
        val p = probe(SmartFactoryItems.MC_MULTI) as SmartFactoryMultipleChoiceMultiAnswerProbe
        assertEquals(ProbeType.multipleChoiceMultiAnswer, p.type)
        // Each answer has its own score, with a and c at 1.0 and b at 0.0; SharedScoringEngineTest
        // expects exactly {a, c} as the correct selection.
        assertEquals(listOf("a:1.0", "b:0.0", "c:1.0"), p.getAnswers().map { "${it.id}:${it.score}" })
        assertFalse(p.shouldShuffleAnswers)
    }

    @Test
    fun trueFalse() {
        val p = probe(SmartFactoryItems.TRUE_FALSE) as SmartFactoryTrueFalseProbe
        // True/false answers are told apart by their text; here False scores 1.0, and only the
        // wrong answer, True, lacks remediation.
        assertEquals(listOf("True:0.0:null", "False:1.0:It is hot."),
            p.getAnswers().map { "${it.text}:${it.score}:${it.remediation}" })
    }

    @Test
    fun fillIn() {
        // The first argument is spliced into the item as extra rule fields, and each list after it
        // holds the accepted values of one blank, named r1, r2 in that order.
        val item = SmartFactoryItems.fillIn(""""caseSensitive":true,"allowAnyOrder":true""",
            listOf("Paris", "Lutetia"), listOf("Seine"))
        // productLevelIgnoreSpelling is a factory argument rather than an item field, yet it shows
        // up in fillInRules.ignoreSpelling below.
        val p = probe(item, productLevelIgnoreSpelling = true) as SmartFactoryFillInProbe
        assertEquals(ProbeType.fillIn, p.type)
        assertEquals(mapOf("r1" to listOf("Paris", "Lutetia"), "r2" to listOf("Seine")),
            p.getAnswers().mapValues { (_, answers) -> answers.map { it.text } })
        with(p.fillInRules) {
            // caseSensitive and allowAnyOrder come from the item, and ignoreSpelling comes from
            // the product setting. The two falses are the rules left unset, and ignoreSpacing
            // comes out true although the rules given here do not name it.
            assertEquals(listOf(true, true, true, false, false, true),
                listOf(caseSensitive, ignoreSpelling, allowAnyOrder, ignorePunctuation, ignoreAccents, ignoreSpacing))
        }
        // Searching the question for blanks from its start, the first one found belongs to
        // response r1.
        assertEquals("r1", (p.getNextBlankField(p.question) as SmartFactoryBlankFieldInFillInQuestion).getResponseId())
    }

    @Test
    fun matchingKeepsPromptRowsAndAddsUnusedChoicesAsDistractors() {
        val p = probe(SmartFactoryItems.MATCHING) as SmartFactoryMatchingProbe
        assertEquals(ProbeType.matching, p.type)
        // Each prompt row keeps its key and content, with its choices as a key-to-content map.
        // Choice c3, which no answer uses, becomes an extra row with an empty id and a null
        // prompt.
        assertEquals(listOf("p1:Dog:{c1=Bark}", "p2:Cat:{c2=Meow}", ":null:{c3=Moo}"),
            p.answers.map { "${it.id}:${it.prompt}:${it.choices}" })
    }

    @Test
    fun eachMatchingAnswerHasTheRationaleOfItsOwnChoices() {
        // Unlike the shared MATCHING fixture, every choice here carries a rationale.
        val item = SmartFactoryItems.item("m2", "MATCHING", """{"prompt":"Match the sounds",
            "prompts":[{"key":"p1","content":"Dog"},{"key":"p2","content":"Cat"}],
            "choices":[{"key":"c1","content":"Bark","rationale":"Dogs bark."},{"key":"c2","content":"Meow","rationale":"Cats meow."}],
            "answers":[{"prompt":"p1","choices":["c1"]},{"prompt":"p2","choices":["c2"]}]}""")
        val p = probe(item) as SmartFactoryMatchingProbe
        // A row's remediation is the rationale of the choice matched to it, so each row gets its
        // own text rather than one shared text.
        assertEquals(listOf("Dogs bark.", "Cats meow."), p.answers.map { it.remediation })
    }

    @Test
    fun orderingBecomesRankProbeInAnswerOrder() {
        val p = probe(SmartFactoryItems.ORDERING) as SmartFactoryRankProbe
        assertEquals(ProbeType.rank, p.type)
        // Rows follow the item's answer order (k2, k1, k3), not key order, and each row holds only
        // its own choice, e.g. key k2 with content 1.
        assertEquals(listOf("k2:{k2=1}", "k1:{k1=10}", "k3:{k3=100}"), p.answers.map { "${it.id}:${it.choices}" })
    }

    @Test
    fun selectText() {
        val p = probe(SmartFactoryItems.SELECT_TEXT) as SmartFactorySelectTextProbe
        assertEquals(ProbeType.selectText, p.type)
        // Joining the text of every segment, filler and selectable alike, rebuilds the sentence,
        // so the spaces live inside the segments.
        assertEquals("The dog runs fast and barks", p.text.joinToString("") { it.text })
        // Only the choice segments are selectable, and they come out in text order.
        assertEquals(listOf("s1", "s2", "s3"), p.text.filter { it.isSelectable }.map { it.id })
        // Each token has exactly one answer entry; s2 scores 0.0, which makes selecting it wrong.
        assertEquals(mapOf("s1" to 1.0f, "s2" to 0.0f, "s3" to 1.0f), p.answers.mapValues { it.value!!.single().score })
        // Selection works on whole words.
        assertEquals("word", p.textSelectionUnit)
    }

    @Test
    fun selectAndReplace() {
        val p = probe(SmartFactoryItems.selectAndReplace(editable = true)) as SmartFactorySelectTextAndReplaceProbe
        assertEquals(ProbeType.selectAndReplaceText, p.type)
        // The probe type is selectAndReplaceText, but the schema is still the item's SELECT_TEXT
        // one, compared as a whole value.
        assertEquals(Schema(0, "SELECT_TEXT", 2), p.schema)
        assertEquals("She go to school", p.text.joinToString("") { it.text })
        // s1 accepts two replacements, while s2 is selectable but has an empty list of accepted
        // replacements.
        assertEquals(mapOf("s1" to listOf("goes", "walks"), "s2" to listOf()),
            p.answers.mapValues { (_, answers) -> answers!!.map { it.text } })
    }
}
