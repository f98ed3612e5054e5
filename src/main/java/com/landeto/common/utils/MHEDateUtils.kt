/*
 * Converts between ISO-8601 strings, Instant and java.util.Date, and returns the device's locale
 * date formatter. Parsing goes from string to OffsetDateTime to Instant, and the Date methods
 * build on the Instant ones; parse failures come back as null rather than as exceptions.
 */
package com.landeto.common.utils

import android.content.Context

import java.text.DateFormat
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException
import java.util.Date

class MHEDateUtils {
    @Suppress("unused")
    companion object {
        @JvmStatic
        fun iso8601StringFromInstant(instant: Instant): String {
            // Instant.toString gives the UTC ISO-8601 form ending in Z.
            return instant.toString()
        }

        @JvmStatic
        fun instantFromISO8601String(stringValue: String): Instant? {
            return try {
                // The text must carry an offset, e.g. "2020-01-01T10:00:00+02:00" becomes 08:00Z;
                // a string without an offset fails to parse and yields null.
                OffsetDateTime.parse(stringValue).toInstant()
            } catch (e: IllegalArgumentException) {
                null
            } catch (e: DateTimeParseException) {
                null
            }
        }

        @JvmStatic
        fun dateFromISO8601String(stringValue: String): Date?{
           return instantFromISO8601String(stringValue)?.let {
                // Clamp instants outside the representable millisecond range
                val epochMillis = try {
                    it.toEpochMilli()
                } catch (e: ArithmeticException) {
                    // toEpochMilli overflows for instants far from 1970, so those map to
                    // Long.MAX_VALUE or Long.MIN_VALUE depending on which side of the epoch they
                    // fall.
                    if (it.isAfter(Instant.EPOCH)) Long.MAX_VALUE else Long.MIN_VALUE
                }
                Date(epochMillis)
            }
        }

        @JvmStatic
        fun iso8601StringFromDate(date: Date): String {
            val nTime = date.time
            val inst = Instant.ofEpochMilli(nTime)
            return iso8601StringFromInstant(inst)
        }

        @JvmStatic
        fun getSystemFormatter(context: Context): DateFormat {
            return android.text.format.DateFormat.getDateFormat(context)
        }
    }
}
