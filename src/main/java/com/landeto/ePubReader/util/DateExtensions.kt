package com.landeto.epubreader.util

import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.Date

/**
 * The date as a UTC date-time, whose toString() is the ISO 8601 form the Dart side reads,
 * e.g. 2024-05-01T12:30:15.250Z.
 */
fun Date.toOffsetDateTime(): OffsetDateTime = toInstant().atOffset(ZoneOffset.UTC)
