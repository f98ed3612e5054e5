/*
 * Converts a string into a java.util.UUID; TimeBasedUUID catches its IllegalArgumentException.
 */
package com.landeto.common.uuid

import java.util.UUID

interface UUIDParser {
    fun fromString(uuidString: String): UUID
}
