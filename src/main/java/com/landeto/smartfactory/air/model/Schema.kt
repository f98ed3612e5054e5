/*
 * Holds a schema's revision, type and version, and can turn them into a JSONObject or write them
 * to a Parcel.
 */
package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable
import com.bellavel.androidjsexecutorlib.core.JsonSerializable
import org.json.JSONObject

data class Schema(
  val revision: Int,
  val type: String,
  val version: Int
) : JsonSerializable, Parcelable {

  override fun toJSONObject() = JSONObject()
    .put("version", version)
    .put("revision", revision)
    .put("type", type)

  override fun describeContents(): Int {
    return 0
  }

  /**
   * createFromParcel reads positionally, and Kotlin evaluates constructor arguments left to right,
   * so this int-string-int order must match the constructor's parameter order.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(revision)
    dest.writeString(type)
    dest.writeInt(version)
  }

  companion object CREATOR : Parcelable.Creator<Schema> {
    override fun createFromParcel(parcel: Parcel): Schema {
      return Schema(parcel.readInt(), parcel.readString()!!, parcel.readInt())
    }

    override fun newArray(size: Int): Array<Schema?> {
      return arrayOfNulls(size)
    }
  }
}
