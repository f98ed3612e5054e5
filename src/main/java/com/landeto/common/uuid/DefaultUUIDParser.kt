/*
 * Implements UUIDParser by delegating directly to java.util.UUID.fromString.
 */
package com.landeto.common.uuid

import java.util.UUID

class DefaultUUIDParser : UUIDParser {
    override fun fromString(uuidString: String): UUID =
        UUID.fromString(uuidString)
}
