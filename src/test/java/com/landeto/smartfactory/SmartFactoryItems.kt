/*
 * Builds JSON fixtures for assessment items and turns them into parsed items and probes. item
 * wraps a type-specific data object in a common envelope with an empty assets list, and the values
 * and functions below supply that data for each item type. parse reads the JSON with a Moshi
 * instance that carries AssessmentItemFactory ahead of the reflective Kotlin adapter. probe hands
 * the parsed item to SmartFactoryProbeFactory along with fixed arguments.
 */
package com.landeto.smartfactory

import com.landeto.smartfactory.air.deserialization.AssessmentItemFactory
import com.landeto.smartfactory.air.model.AssessmentItem
import com.landeto.smartfactory.probe.SmartFactoryProbe
import com.landeto.smartfactory.probe.SmartFactoryProbeFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Small assessment items as a content package holds them, read with the Moshi set-up that
 * SmartPackage uses, and turned into probes by SmartFactoryProbeFactory.
 */
internal object SmartFactoryItems {
    /**
     * Moshi asks factories in the order they were added, so AssessmentItemFactory is consulted
     * before the reflection-based Kotlin adapter.
     */
    private val itemAdapter = Moshi.Builder()
        .add(AssessmentItemFactory())
        .add(KotlinJsonAdapterFactory())
        .build()
        .adapter(AssessmentItem::class.java)

    /**
     * data is inserted raw, so it must already be a JSON object. id and type are placed inside
     * quotes without escaping.
     */
    fun item(id: String, type: String, data: String) =
        """{"id":"$id","type":"$type","data":$data,"assets":[]}"""

    /**
     * fromJson returns null for a JSON null, which !! turns into a NullPointerException; malformed
     * JSON throws from Moshi.
     */
    fun parse(itemJson: String): AssessmentItem = itemAdapter.fromJson(itemJson)!!

    /**
     * The lambda maps an asset name to a path, for example "img.png" to "/assets/img.png". !!
     * throws if the factory returns no probe for the item.
     */
    fun probe(itemJson: String, productLevelIgnoreSpelling: Boolean = false): SmartFactoryProbe<*> =
        SmartFactoryProbeFactory.createProbe(
            parse(itemJson), "lo-7", null, emptyArray(), productLevelIgnoreSpelling
        ) { name -> "/assets/$name" }!!

    /**
     * The answer key b is the choice reading 4; only the wrong choice a carries a rationale.
     */
    val MC_SINGLE = item("mc1", "MULTIPLE_CHOICE", """{"prompt":"2 + 2 = ?","answer":"b","random":true,
        "choices":[{"key":"a","content":"3","rationale":"Count again."},{"key":"b","content":"4"}]}""")

    /**
     * Two answer keys, a and c, the choices reading 2 and 4.
     */
    val MC_MULTI = item("mc2", "MULTIPLE_CHOICE_MULTI_SELECT", """{"prompt":"Which are even?","answers":["a","c"],
        "choices":[{"key":"a","content":"2"},{"key":"b","content":"3"},{"key":"c","content":"4"}]}""")

    val TRUE_FALSE = item("tf1", "TRUE_FALSE",
        """{"prompt":"The sun is cold.","answer":"false","falseRationale":"It is hot."}""")

    /**
     * c3 is matched to no prompt, so it serves as a spare choice.
     */
    val MATCHING = item("m1", "MATCHING", """{"prompt":"Match the sounds",
        "prompts":[{"key":"p1","content":"Dog"},{"key":"p2","content":"Cat"}],
        "choices":[{"key":"c1","content":"Bark"},{"key":"c2","content":"Meow"},{"key":"c3","content":"Moo"}],
        "answers":[{"prompt":"p1","choices":["c1"]},{"prompt":"p2","choices":["c2"]}]}""")

    /**
     * The answer order k2, k1, k3 is the choices sorted by value: 1, 10, 100. These choices use
     * "text" rather than "content".
     */
    val ORDERING = item("o1", "ORDERING", """{"prompt":"Smallest first","answers":["k2","k1","k3"],
        "choices":[{"key":"k1","text":"10"},{"key":"k2","text":"1"},{"key":"k3","text":"100"}]}""")

    /**
     * Filler segments are plain text and choice segments are selectable by key; s1 and s3 are the
     * answers.
     */
    val SELECT_TEXT = item("st1", "SELECT_TEXT", """{"prompt":"Select the verbs","textSelectionUnit":"word",
        "answers":["s1","s3"],
        "selectionText":[{"type":"filler","text":"The dog "},{"type":"choice","key":"s1","text":"runs"},
        {"type":"filler","text":" "},{"type":"choice","key":"s2","text":"fast"},{"type":"filler","text":" and "},
        {"type":"choice","key":"s3","text":"barks","rationale":"An action."}]}""")

    /**
     * A version 2 schema whose answer lists the accepted replacement values for a choice key;
     * editable sets editSelectedText.
     */
    fun selectAndReplace(editable: Boolean) = item("sr1", "SELECT_TEXT", """{"prompt":"Fix the verb",
        "schema":{"type":"SELECT_TEXT","version":2,"revision":0},"editSelectedText":$editable,
        "answers":[{"key":"s1","values":["goes","walks"]}],
        "selectionText":[{"type":"filler","text":"She "},{"type":"choice","key":"s1","text":"go"},
        {"type":"filler","text":" to "},{"type":"choice","key":"s2","text":"school"}]}""")

    /** A fill-in item with blanks r1, r2, ... each accepting the given values; rules are JSON fields. */
    fun fillIn(rules: String, vararg blanks: List<String>): String {
        // The backslash keeps a literal ${ in the Kotlin string, so two blanks give
        // "${response:r1} ${response:r2}".
        val prompt = blanks.indices.joinToString(" ") { "\${response:r${it + 1}}" }
        // Each blank's values are quoted without escaping: listOf("a","b") for the first blank
        // gives {"response":"r1","values":["a","b"]}.
        val answers = blanks.mapIndexed { i, values ->
            """{"response":"r${i + 1}","values":[${values.joinToString(",") { "\"$it\"" }}]}"""
        }.joinToString(",")
        // An empty rules string adds nothing; otherwise a leading comma appends its fields after
        // the answers array inside the data object.
        val ruleFields = if (rules.isEmpty()) "" else ",$rules"
        return item("f1", "FILL_IN_THE_BLANK", """{"prompt":"$prompt","answers":[$answers]$ruleFields}""")
    }
}
