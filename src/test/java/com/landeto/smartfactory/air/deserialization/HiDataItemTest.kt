package com.landeto.smartfactory.air.deserialization

import com.landeto.smartfactory.SmartFactoryItems
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Base64

/** An item whose probe data is given as an obfuscated hidata payload. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HiDataItemTest {

    /**
     * The package format's scrambling: Base64, then in each whole block of 9 characters the one
     * at position j is taken from position POSITIONS[j]; a shorter tail stays as it is.
     */
    private fun obfuscate(data: String): String {
        val clear = Base64.getEncoder().encodeToString(data.toByteArray())
        val out = StringBuilder(clear)
        for (block in 0 until clear.length / 9) {
            for (j in 0 until 9) out.setCharAt(block * 9 + j, clear[block * 9 + POSITIONS[j]])
        }
        return out.toString()
    }

    @Test
    fun obfuscatedItemGivesTheSameProbeAsItsClearForm() {
        val data = """{"prompt":"Fix the verb","schema":{"type":"SELECT_TEXT","version":2,"revision":0},
            "editSelectedText":true,"answers":[{"key":"s1","values":["goes"]}],
            "selectionText":[{"type":"filler","text":"She "},{"type":"choice","key":"s1","text":"go"}]}"""
        val payload = obfuscate(data)
        assertNotEquals("the payload has a tail outside the 9-character blocks", 0, payload.length % 9)
        val clearItem = SmartFactoryItems.item("sr1", "SELECT_TEXT", data)
        val hiddenItem = """{"id":"sr1","type":"SELECT_TEXT","hidata":{"version":"1","payload":"$payload"}}"""

        val clear = SmartFactoryItems.probe(clearItem)
        val hidden = SmartFactoryItems.probe(hiddenItem)
        assertEquals(clear.id, hidden.id)
        assertEquals(clear.type, hidden.type)
        assertEquals(clear.toJSONObject().toString(), hidden.toJSONObject().toString())
    }

    private companion object {
        val POSITIONS = intArrayOf(3, 0, 6, 4, 7, 1, 8, 2, 5)
    }
}
