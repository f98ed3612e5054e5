/*
 * Lets a SyncableOperationList be stored as a plain JSON array by wrapping the list serializer
 * built over SyncableOperationSerializer.
 */
package com.landeto.sync.util

import com.landeto.sync.persistence.SyncableOperationList
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a [SyncableOperationList] as the JSON array of its operations, in order; an empty list
 * is "[]".
 */
object SyncableOperationListSerializer : KSerializer<SyncableOperationList> {
    private val delegate = ListSerializer(SyncableOperationSerializer)

    /**
     * Reusing the delegate's descriptor makes the list look like an ordinary list to formats, not
     * a class with an operations field.
     */
    override val descriptor: SerialDescriptor = delegate.descriptor

    override fun serialize(encoder: Encoder, value: SyncableOperationList) {
        encoder.encodeSerializableValue(delegate, value.operations.toList())
    }

    /**
     * The decoded list is copied into an array in the same order.
     */
    override fun deserialize(decoder: Decoder): SyncableOperationList =
        SyncableOperationList(decoder.decodeSerializableValue(delegate).toTypedArray())
}
