/*
 * Supplies time-based UUID strings; TimeBasedUUID treats a null result as invalid.
 */
package com.landeto.common.uuid

interface UUIDGenerator {
    fun getTimeBasedUUID(): String?
}
