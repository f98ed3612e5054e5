/*
 * Holds cached bytes with their last access time; equals and hashCode compare array contents plus
 * the timestamp.
 */
package com.landeto.ePubReader.android.server

data class CacheEntry(val data: ByteArray, var lastAccessTime: Long) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CacheEntry

        // contentEquals compares elements, not array identity.
        if (!data.contentEquals(other.data)) return false
        return lastAccessTime == other.lastAccessTime
    }

    override fun hashCode(): Int {
        var result = data.contentHashCode()
        result = 31 * result + lastAccessTime.hashCode()
        return result
    }
}
