package com.landeto.common.native_

import com.landeto.common.uuid.UUIDGenerator
import java.security.SecureRandom
import java.util.UUID

/**
 * Makes version 1 (time-based) UUIDs as RFC 4122 lays them out: a 60-bit count of 100 ns
 * intervals since 1582-10-15, a clock sequence, and a random node id with its multicast bit set
 * (no hardware address is used). The timestamp never repeats within a process: a second call in
 * the same 100 ns interval takes the next value.
 */
class NativeGlue : UUIDGenerator {

    override fun getTimeBasedUUID(): String? {
        val timestamp = nextTimestamp()
        val timeLow = timestamp and 0xFFFFFFFFL
        val timeMid = (timestamp ushr 32) and 0xFFFFL
        val timeHiAndVersion = ((timestamp ushr 48) and 0x0FFFL) or 0x1000L
        val mostSigBits = (timeLow shl 32) or (timeMid shl 16) or timeHiAndVersion
        val clockSeqAndVariant = (clockSequence.toLong() and 0x3FFFL) or 0x8000L
        val leastSigBits = (clockSeqAndVariant shl 48) or node
        return UUID(mostSigBits, leastSigBits).toString()
    }

    companion object {
        /** 100 ns intervals between 1582-10-15T00:00Z and 1970-01-01T00:00Z. */
        private const val GREGORIAN_OFFSET = 0x01B21DD213814000L

        private val random = SecureRandom()
        private val clockSequence = random.nextInt(0x4000)
        private val node = (random.nextLong() and 0xFFFFFFFFFFFFL) or 0x010000000000L
        private var lastTimestamp = 0L

        @Synchronized
        private fun nextTimestamp(): Long {
            var timestamp = System.currentTimeMillis() * 10_000L + GREGORIAN_OFFSET
            if (timestamp <= lastTimestamp) {
                timestamp = lastTimestamp + 1
            }
            lastTimestamp = timestamp
            return timestamp
        }
    }
}
