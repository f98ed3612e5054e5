/*
 * Bundles a key entry and an iv entry, and converts them to Parcel form through KeyEntry and to
 * JSON through Moshi with its Kotlin reflection adapter. PublishKeyHandler stores the JSON form.
 */
package com.landeto.avalon_sdk_plugin.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class KeyInfo(val key: KeyEntry, val iv: KeyEntry) : Parcelable {
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<KeyInfo> = object : Parcelable.Creator<KeyInfo> {
            override fun createFromParcel(source: Parcel): KeyInfo {
                // Reads key then iv, the same order writeToParcel writes them.
                return KeyInfo(KeyEntry.CREATOR.createFromParcel(source),
                        KeyEntry.CREATOR.createFromParcel(source))
            }

            override fun newArray(size: Int): Array<KeyInfo?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The custom getter builds a new Moshi instance and adapter on every access, so each
         * fromJson or toJson call pays that cost.
         */
        private val jsonAdapter: JsonAdapter<KeyInfo>
            get() =
                Moshi.Builder()
                        .addLast(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(KeyInfo::class.java)

        @Throws
        fun fromJson(json: String?): KeyInfo?
        {
            // A null input gives null without touching Moshi.
            if (json == null)
                return null

            return jsonAdapter.fromJson(json)
        }
    }

    @Throws()
    fun toJson(): String {
        return jsonAdapter.toJson(this)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        key.writeToParcel(dest, flags)
        iv.writeToParcel(dest, flags)
    }
}
