/*
 * Encodes the three operation kinds as a type tag plus the value they carry, and rebuilds the
 * right kind when reading. The value is written and read through SyncableValueSerializer, so each
 * operation nests a full value record. SyncableOperationListSerializer and SyncableOperationFile
 * use this serializer for each item of a stored operation list.
 */
package com.landeto.sync.util

import com.landeto.sync.persistence.AddOperation
import com.landeto.sync.persistence.ModifyOperation
import com.landeto.sync.persistence.RemoveOperation
import com.landeto.sync.persistence.SyncableOperation
import com.landeto.sync.persistence.SyncableValue
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/**
 * Writes a [SyncableOperation] as {"type": "add", "modify" or "remove", "syncable": its value}.
 */
object SyncableOperationSerializer : KSerializer<SyncableOperation> {
    private const val TYPE_ADD = "add"
    private const val TYPE_MODIFY = "modify"
    private const val TYPE_REMOVE = "remove"

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.landeto.sync.persistence.SyncableOperation") {
            element<String>("type")
            // The nested descriptor comes from SyncableValueSerializer, so the operation's schema
            // follows the value's fields.
            element("syncable", SyncableValueSerializer.descriptor)
        }

    override fun serialize(encoder: Encoder, value: SyncableOperation) {
        // With no else branch, a new SyncableOperation subclass stops this from compiling until it
        // gets a tag. deserialize must also learn that tag, or it rejects it as unknown.
        val type = when (value) {
            is AddOperation -> TYPE_ADD
            is ModifyOperation -> TYPE_MODIFY
            is RemoveOperation -> TYPE_REMOVE
        }
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, type)
            encodeSerializableElement(descriptor, 1, SyncableValueSerializer, value.syncable)
        }
    }

    override fun deserialize(decoder: Decoder): SyncableOperation = decoder.decodeStructure(descriptor) {
        var type: String? = null
        var syncable: SyncableValue? = null
        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                0 -> type = decodeStringElement(descriptor, 0)
                1 -> syncable = decodeSerializableElement(descriptor, 1, SyncableValueSerializer)
                CompositeDecoder.DECODE_DONE -> break
                else -> throw SerializationException("Unexpected index $index in SyncableOperation")
            }
        }
        // The value is checked before the tag, so an item lacking both reports the missing
        // syncable. For example, {"type":"add"} fails here, while an item with a syncable and type
        // "move" reaches the unknown-type error.
        val value = syncable ?: throw SerializationException("SyncableOperation without syncable")
        when (type) {
            TYPE_ADD -> AddOperation(value)
            TYPE_MODIFY -> ModifyOperation(value)
            TYPE_REMOVE -> RemoveOperation(value)
            else -> throw SerializationException("Unknown SyncableOperation type $type")
        }
    }
}
