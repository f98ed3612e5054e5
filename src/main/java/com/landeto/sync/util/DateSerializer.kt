/*
 * Turns a Date into one long number and back. SyncableValueSerializer uses it for a value's
 * modification date, so a date round-trips to the same instant.
 */
package com.landeto.sync.util

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a [Date] as its milliseconds since the epoch, so no precision is lost.
 */
object DateSerializer : KSerializer<Date> {
    /**
     * The serial name only labels the descriptor. The LONG kind tells each format to expect a bare
     * number rather than an object.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.landeto.sync.util.Date", PrimitiveKind.LONG)

    override fun serialize(encoder: Encoder, value: Date) {
        encoder.encodeLong(value.time)
    }

    override fun deserialize(decoder: Decoder): Date = Date(decoder.decodeLong())
}
