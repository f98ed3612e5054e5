/*
 * Describes an ordering probe with keyed choice texts, answers as strings and an optional
 * startFromKey flag; unparcelling rebuilds it from one string via AirProbe.fromJson, and the cast
 * throws on another result type.
 */
package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable

class OrderingProbe(prompt: String,
                    val choices: Array<TextKeyedText>,
                    val answers: Array<String>,
                    val startFromKey: Boolean?) :  AirProbe(prompt) {

  /**
   * Companion Object
   */
  companion object CREATOR : Parcelable.Creator<OrderingProbe> {
    override fun createFromParcel(source: Parcel): OrderingProbe = AirProbe.fromJson(
      source.readString()!!, AirType.ORDERING
    ) as OrderingProbe

    override fun newArray(size: Int): Array<OrderingProbe?> = arrayOfNulls(size)
  }

}
