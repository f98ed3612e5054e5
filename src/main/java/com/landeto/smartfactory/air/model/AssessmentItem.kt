package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One assessment item of a learning objective: its id, its probe (the item's "data", or its
 * deobfuscated "hidata"), the probe type and the assets the probe shows.
 */
class AssessmentItem(
    val id: String,
    val data: AirProbe,
    val type: AirType,
    val assets: Array<AssetRef>,
    val schema: Schema? = null,
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AssessmentItem) return false
        return id == other.id && type == other.type && data.toJson() == other.data.toJson() &&
            assets.contentEquals(other.assets) && schema == other.schema
    }

    override fun hashCode(): Int = 31 * id.hashCode() + type.hashCode()

    override fun describeContents(): Int = 0

    /**
     * Order: id, type name, probe JSON, asset ids, then the schema behind a 0/1 flag. CREATOR
     * reads the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(type.name)
        dest.writeString(data.toJson())
        dest.writeInt(assets.size)
        assets.forEach { dest.writeString(it.id) }
        if (schema == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            schema.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssessmentItem> {
            override fun createFromParcel(source: Parcel): AssessmentItem {
                val id = source.readString()!!
                val type = AirType.valueOf(source.readString()!!)
                val data = AirProbe.fromJson(source.readString()!!, type)!!
                val assets = Array(source.readInt()) { AssetRef(source.readString()!!) }
                val schema = if (source.readInt() != 0) Schema.CREATOR.createFromParcel(source) else null
                return AssessmentItem(id, data, type, assets, schema)
            }

            override fun newArray(size: Int): Array<AssessmentItem?> = arrayOfNulls(size)
        }
    }
}
