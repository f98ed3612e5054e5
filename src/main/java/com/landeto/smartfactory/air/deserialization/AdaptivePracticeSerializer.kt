package com.landeto.smartfactory.air.deserialization

import com.landeto.smartfactory.air.model.AdaptivePracticeDeck
import com.landeto.smartfactory.air.model.AirType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * A serializer to serialize and deserialize an [AdaptivePracticeDeck].
 */
object AdaptivePracticeSerializer {
    /**
     * Moshi tries factories in the order they are added, so the AssessmentItem and select-text
     * factories must stay ahead of KotlinJsonAdapterFactory to take precedence over reflection.
     */
    private val moshi: JsonAdapter<AdaptivePracticeDeck> = Moshi.Builder()
        .add(AirType::class.java, EnumJsonAdapter.create(AirType::class.java))
        .add(AssessmentItemFactory())
        .add(SelectTextProbeFactory())
        .add(KotlinJsonAdapterFactory())
        .build()
        .adapter(AdaptivePracticeDeck::class.java)

    /**
     * Deserializes a json into [AdaptivePracticeDeck] & return it.
     * @return deserialized [AdaptivePracticeDeck] in success otherwise null.
     */
    fun deserialize(jsonString: String): AdaptivePracticeDeck? {
        // Only malformed JSON yields null. A JsonDataException, such as one for an unsupported
        // probe schema, still reaches the caller.
        return try {
            moshi.fromJson(jsonString)
        } catch (e: JsonEncodingException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Serializes the [AdaptivePracticeDeck] into json and returns it.
     */
    fun serialize(adaptivePracticeDeck: AdaptivePracticeDeck): String {
        return moshi.toJson(adaptivePracticeDeck)
    }
}
