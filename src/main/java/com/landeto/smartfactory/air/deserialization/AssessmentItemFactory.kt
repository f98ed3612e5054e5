package com.landeto.smartfactory.air.deserialization

import com.landeto.smartfactory.air.model.AirType
import com.landeto.smartfactory.air.model.AssessmentItem
import com.landeto.smartfactory.air.model.AssetRef
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class AssessmentItemFactory : JsonAdapter.Factory {
    final val idJsonKey = "id"
    final val typeJsonKey = "type"
    final val dataJsonKey = "data"
    final val hidataJsonKey = "hidata"
    final val assetsJsonKey = "assets"
    private val schemaJsonKey = "schema"

    override fun create(
        type: Type,
        annotations: MutableSet<out Annotation>,
        moshi: Moshi,
    ): JsonAdapter<AssessmentItem>? {
        // Any other type falls through to the null below, so Moshi moves on to the next registered
        // factory.
        if (Types.getRawType(type) == AssessmentItem::class.java) {
            return object : JsonAdapter<AssessmentItem>() {
                /**
                 * These adapters are looked up once, when the adapter is created, and reused for
                 * every item.
                 */
                private val airTypeAdapter = moshi.adapter(AirType::class.java)
                private val assetArrayAdapter = moshi.adapter<Array<AssetRef>>(Types.arrayOf(AssetRef::class.java))
                private val stringAdapter = moshi.adapter(String::class.java)

                override fun fromJson(reader: JsonReader): AssessmentItem? {
                    // Automatic moshi deserialization isn't being used here because
                    // the data field is expected to be json, but the hidata field
                    // is a more complex object and needs to be deobfuscated.
                    val value = reader.readJsonValue() as Map<String, Any>
                    val id = stringAdapter.fromJsonValue(value[idJsonKey])
                    // The type is read before the probe because it selects the probe class; a
                    // missing type with probe data present therefore fails inside
                    // AirProbeSerializer before the missing-property checks below.
                    val type = airTypeAdapter.fromJsonValue(value[typeJsonKey])
                    val dataValue = if (value.containsKey(hidataJsonKey)) {
                        // Obfuscated
                        val hidataValue = value[hidataJsonKey] as? Map<*, *> ?: return null
                        val deobfuscatedData = ObfuscatedDataDeserializer.deserialize(hidataValue) ?: return null
                        AirProbeSerializer.deserialize(deobfuscatedData, type)
                    } else {
                        AirProbeSerializer.deserialize(value[dataJsonKey] as? Map<String, Any>, type)
                    }
                    val serialized = AirProbeSerializer.deserialize(value[dataJsonKey] as? Map<String, Any>, type)
                    // Missing assets become an empty array, while a missing id, probe or type
                    // throws a JsonDataException naming that key.
                    val assets = assetArrayAdapter.fromJsonValue(value[assetsJsonKey])
                    return AssessmentItem(
                        id = id ?: throw Util.missingProperty(idJsonKey, idJsonKey, reader),
                        data = dataValue ?: throw Util.missingProperty(dataJsonKey, dataJsonKey, reader),
                        type = type ?: throw Util.missingProperty(typeJsonKey, typeJsonKey, reader),
                        assets = assets ?: emptyArray(),
                    )
                }

                override fun toJson(writer: JsonWriter, value: AssessmentItem?) {
                    value ?: return
                    writer.beginObject()
                    writer.name(idJsonKey)
                    stringAdapter.toJson(writer, value.id)
                    writer.name(dataJsonKey)
                    AirProbeSerializer.serialize(value.data, writer)
                    writer.name(typeJsonKey)
                    airTypeAdapter.toJson(writer, value.type)
                    writer.name(assetsJsonKey)
                    assetArrayAdapter.toJson(writer, value.assets)
                    writer.endObject()
                }
            }
        }
        return null
    }
}
