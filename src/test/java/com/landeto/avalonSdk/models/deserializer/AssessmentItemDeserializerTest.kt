/*
 * Reads AssessmentItem JSON through Gson with AssessmentItemDeserializer registered. The same
 * true/false item is given once with clear "data" and once under "hidata" with a version and the
 * PAYLOAD. Version "1" must give an item equal to the clear one. Version "2" must be refused with
 * a JsonParseException whose cause is the unrecognized-version exception.
 */
package com.landeto.avalonSdk.models.deserializer

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.landeto.avalonSdk.models.spkgv6.assessmentData.UnrecognizedObfuscationVersionException
import com.landeto.smartfactory.air.model.AirType
import com.landeto.smartfactory.air.model.AssessmentItem
import com.landeto.smartfactory.air.model.TrueFalseProbe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Gson reading of a package's assessment items (AssessmentItemDeserializer, DataDeserializer):
 * the probe data given clear under "data" or scrambled under "hidata".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AssessmentItemDeserializerTest {

    /**
     * Only AssessmentItem goes through the custom deserializer; every other type uses Gson's own
     * reading.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(AssessmentItem::class.java, AssessmentItemDeserializer())
        .create()

    private fun read(json: String): AssessmentItem = gson.fromJson(json, AssessmentItem::class.java)

    /**
     * Keeps the id, type and assets of CLEAR, but replaces "data" with a "hidata" object holding
     * the given version and PAYLOAD.
     */
    private fun hidden(version: String) =
        """{"id":"tf2","type":"TRUE_FALSE","assets":[],"hidata":{"version":"$version","payload":"$PAYLOAD"}}"""

    @Test
    fun clearAndScrambledDataGiveTheSameItem_anUnknownScramblingIsRefused() {
        val clear = read(CLEAR)
        assertEquals(AirType.TRUE_FALSE, clear.type)
        // The prompt, answer and rationale are joined with spaces, so a single assertion checks
        // all three fields.
        with(clear.data as TrueFalseProbe) {
            assertEquals("Water boils at 100 C at sea level. true At 1 atm.", "$prompt $answer $trueRationale")
        }

        // Reading hidata version "1" must give the same item as the clear form.
        assertEquals(clear, read(hidden("1")))

        // Gson wraps what the deserializer throws, so the specific error is found as the cause.
        val error = assertThrows(JsonParseException::class.java) { read(hidden("2")) }
        assertTrue(error.cause is UnrecognizedObfuscationVersionException)
    }

    private companion object {
        /**
         * The clear form of item tf2, which the scrambled form must reproduce.
         */
        const val CLEAR = """{"id":"tf2","type":"TRUE_FALSE","assets":[],
            "data":{"prompt":"Water boils at 100 C at sea level.","answer":"true","trueRationale":"At 1 atm."}}"""

        /** CLEAR's data in Base64, its 9-character blocks scrambled as the package format does. */
        const val PAYLOAD = "we9ctycJmOHXiYQXiJiRbB2llciBsChAcxydgMBQhDdAyZCgWbBGzEWVIwi2wZu5i2zVYyWdiIJd1jZoHISyndIWsRXVbR2S5YpUhiiJbBGOxdFI0CbAGfSgSI4CiACAIACgAIgAgCgAIgCI"
    }
}
