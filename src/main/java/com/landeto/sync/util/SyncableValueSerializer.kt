/*
 * Encodes a SyncableValue as a four-field structure, nesting SyncableDataSerializer for its data
 * and DateSerializer for its date, and rebuilds it field by field. serialize writes the fields in
 * index order and leaves out an absent secondary id. deserialize accepts the fields in any order
 * and requires all of them except the secondary id.
 */
package com.landeto.sync.util

import com.landeto.sync.persistence.SyncableValue
import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import com.landeto.sync.persistence.SyncableData

/**
 * Writes a [SyncableValue] as {"id", "secondaryId", "syncableData", "modificationDate"}.
 */
object SyncableValueSerializer : KSerializer<SyncableValue> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.landeto.sync.persistence.SyncableValue") {
            element<String>("id")
            // Marked optional so that a record without secondaryId still decodes; the field then
            // stays null.
            element("secondaryId", String.serializer().descriptor, isOptional = true)
            element("syncableData", SyncableDataSerializer.descriptor)
            element("modificationDate", DateSerializer.descriptor)
        }

    override fun serialize(encoder: Encoder, value: SyncableValue) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.id)
            // A null secondary id is left out rather than written as null, which is why the
            // element must be optional.
            value.secondaryId?.let { encodeStringElement(descriptor, 1, it) }
            encodeSerializableElement(descriptor, 2, SyncableDataSerializer, value.getDataCopy())
            encodeSerializableElement(descriptor, 3, DateSerializer, value.modificationDate)
        }
    }

    override fun deserialize(decoder: Decoder): SyncableValue = decoder.decodeStructure(descriptor) {
        var id: String? = null
        var secondaryId: String? = null
        var data: SyncableData? = null
        var modificationDate: Date? = null
        // The loop ends at DECODE_DONE, and an index outside 0 to 3 is rejected rather than
        // skipped.
        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                0 -> id = decodeStringElement(descriptor, 0)
                1 -> secondaryId = decodeStringElement(descriptor, 1)
                2 -> data = decodeSerializableElement(descriptor, 2, SyncableDataSerializer)
                3 -> modificationDate = decodeSerializableElement(descriptor, 3, DateSerializer)
                CompositeDecoder.DECODE_DONE -> break
                else -> throw SerializationException("Unexpected index $index in SyncableValue")
            }
        }
        // The required fields are checked in argument order, id first, so a record missing both id
        // and data reports the missing id. The later messages name the id, for example
        // "SyncableValue a1 without data".
        SyncableValue(
            id ?: throw SerializationException("SyncableValue without id"),
            secondaryId,
            data ?: throw SerializationException("SyncableValue $id without data"),
            modificationDate ?: throw SerializationException("SyncableValue $id without modificationDate")
        )
    }
}
