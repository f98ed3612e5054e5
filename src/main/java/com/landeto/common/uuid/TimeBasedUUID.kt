/*
 * Holds one UUID made once at construction: the injected generator supplies a string, a regex
 * check and the parser turn it into a UUID, and toString returns its text.
 */
package com.landeto.common.uuid

import android.util.Log
import com.landeto.common.native_.NativeGlue
import java.util.UUID

class TimeBasedUUID(
    private val uuidGenerator: UUIDGenerator = NativeGlue(),
    private val uuidParser: UUIDParser = DefaultUUIDParser()
) {
    private val uuid: UUID = generateTimeBasedUUID()

    /**
     * Tries up to retryCount times, logging and retrying on strings that fail the regex or that
     * the parser rejects, then throws IllegalStateException.
     */
    private fun generateTimeBasedUUID(retryCount: Int = 3): UUID {
        repeat(retryCount) {
            val uuidString = uuidGenerator.getTimeBasedUUID()
            if (isValidUUID(uuidString)) {
                try {
                    // The !! cannot fail here, because isValidUUID returns false for null.
                    return uuidParser.fromString(uuidString!!)
                } catch (e: IllegalArgumentException) {
                    Log.e(TAG, "Invalid UUID string: $uuidString")
                }
            } else {
                Log.d(TAG, "Invalid UUID string: $uuidString")
            }
        }
        throw IllegalStateException("Failed to generate a valid time-based UUID after $retryCount")
    }

    private fun isValidUUID(uuidString: String?): Boolean {
        val uuidRegex = "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$".toRegex()
        return uuidString?.matches(uuidRegex) ?: false
    }

    companion object {
        @JvmStatic
        fun generate(): String = TimeBasedUUID().toString()

        private const val TAG = "TimeBasedUUID"
    }

    override fun toString(): String = uuid.toString()
}
