package com.landeto.smartfactory.air.deserialization

import android.util.Base64
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

/**
 * Implements a deobfuscation algorithm to retrieve the raw probe json from the obfuscated
 * payload in a hidata field.
 */
@Instrumented
class HiDataDeobfuscator {
    companion object {
        private val TAG = "HiDataDeobfuscator"
        private val SCRAMBLED_POSITIONS = intArrayOf(3, 0, 6, 4, 7, 1, 8, 2, 5)
    }

    private fun deobfuscateV1(obfuscatedData: String): String? {
        val scrambledBuilder = StringBuilder(obfuscatedData)
        val segmentChars = CharArray(SCRAMBLED_POSITIONS.size)
        val len = obfuscatedData.length
        // Integer division means only full segments are reordered: for a 20-character payload two
        // segments of 9 are processed and the last 2 characters stay in place.
        val segmentsCount = len / segmentChars.size
        for (i in 0 until segmentsCount) {
            val segmentOffset = i * segmentChars.size
            // The segment is copied out first because the writes below overwrite positions of the
            // same segment in place.
            for (j in segmentChars.indices) segmentChars[j] = scrambledBuilder[segmentOffset + j]
            for (j in segmentChars.indices) scrambledBuilder.setCharAt(
                segmentOffset + SCRAMBLED_POSITIONS[j], segmentChars[j]
            )
        }
        val scrambledBase64 = scrambledBuilder.toString()
        // Leading and trailing spaces and control characters are dropped before decoding.
        val trimmedBase64 = scrambledBase64.trim { it <= ' ' }
        var decodedBytes: ByteArray? = null
        try {
            decodedBytes = Base64.decode(trimmedBase64, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            LogInstrumentation.e(TAG, "Illegal character in base64 sequence in hidata. Exception:\n$e")
            return null
        }
        // The bytes are read with the platform default charset.
        return String(decodedBytes!!)
    }

    fun deobfuscateData(version: String, obfuscatedData: String): String? {
        return if (version == "1") {
            deobfuscateV1(obfuscatedData)
        } else {
            null
        }
    }
}
