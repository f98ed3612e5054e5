/*
 * Encodes both kinds of SyncableData as a two-field structure and rebuilds the matching kind from
 * it. serialize takes the type tag from the runtime class and writes it before the text.
 * deserialize accepts the fields in whatever order the decoder reports them, then picks the class
 * by tag. SyncableValueSerializer nests this structure for a value's data.
 */
package com.landeto.sync.util

import com.landeto.sync.persistence.JSONSyncableData
import com.landeto.sync.persistence.StringSyncableData
import com.landeto.sync.persistence.SyncableData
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
import org.json.JSONObject

/**
 * Writes [SyncableData] as {"type": "json" or "string", "data": its text}.
 */
object SyncableDataSerializer : KSerializer<SyncableData> {
    private const val TYPE_JSON = "json"
    private const val TYPE_STRING = "string"

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.landeto.sync.persistence.SyncableData") {
            element<String>("type")
            element<String>("data")
        }

    override fun serialize(encoder: Encoder, value: SyncableData) {
        // This when has no else, so it must cover every subclass of SyncableData to compile. JSON
        // data is written as its toString text, for example {"a":1}.
        val (type, text) = when (value) {
            is JSONSyncableData -> TYPE_JSON to value.data.toString()
            is StringSyncableData -> TYPE_STRING to value.data
        }
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, type)
            encodeStringElement(descriptor, 1, text)
        }
    }

    override fun deserialize(decoder: Decoder): SyncableData = decoder.decodeStructure(descriptor) {
        var type: String? = null
        var text: String? = null
        while (true) {
            // Indices follow the descriptor's order: 0 is type and 1 is data. If a field appears
            // twice, its last value is kept.
            when (val index = decodeElementIndex(descriptor)) {
                0 -> type = decodeStringElement(descriptor, 0)
                1 -> text = decodeStringElement(descriptor, 1)
                CompositeDecoder.DECODE_DONE -> break
                else -> throw SerializationException("Unexpected index $index in SyncableData")
            }
        }
        // The text is checked before the type, so a record lacking both reports the missing data.
        // A missing type stays null and ends in the unknown-type error ("Unknown SyncableData type
        // null").
        val data = text ?: throw SerializationException("SyncableData without data")
        when (type) {
            TYPE_JSON -> JSONSyncableData(JSONObject(data))
            TYPE_STRING -> StringSyncableData(data)
            else -> throw SerializationException("Unknown SyncableData type $type")
        }
    }
}
