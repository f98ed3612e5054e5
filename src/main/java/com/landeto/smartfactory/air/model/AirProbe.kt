package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable
import com.landeto.smartfactory.air.deserialization.AirProbeSerializer

/**
 * The data of an AIR assessment item: one probe of one [AirType]. A probe is parcelled as its
 * JSON text, which each subclass's CREATOR parses back with its own type.
 */
abstract class AirProbe(val prompt: String) : Parcelable {

    /** The probe as AIR JSON; null for a class the serializer does not know. */
    fun toJson(): String? = AirProbeSerializer.serialize(this)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson())
    }

    companion object {
        /**
         * Parses AIR JSON as a probe of the given type; null for malformed JSON. An unsupported
         * type or schema throws JsonDataException.
         */
        @JvmStatic
        fun fromJson(json: String, airType: AirType?): AirProbe? = AirProbeSerializer.deserialize(json, airType)
    }
}
