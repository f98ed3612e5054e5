/*
 * Parcels a set of learning objectives with optional assets and an optional auth URL.
 * writeToParcel and createFromParcel walk the same fixed sequence: the objective count and
 * objectives, an assets presence flag, the asset count and records, then the URL, so any change to
 * one side must be mirrored on the other.
 */
package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable

open class LearningObjectiveCollection(val learningObjectives: Array<LearningObjective>,
                                       val assets: Array<Asset>?,
                                       val assetsAuthURL: String?) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Write learning objectives
    dest.writeInt(learningObjectives.size)
    for (learningObjective in learningObjectives) {
      // writeParcelable stores each objective with its class name, which readParcelable on the
      // read side relies on.
      dest.writeParcelable(learningObjective, flags)
    }

    // Write assets
    if (assets == null) {
      // The flag keeps null and empty apart: null assets write just 0, while an empty array writes
      // 1 then 0.
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(assets.size)
      for (asset in assets) {
        asset.writeToParcel(dest, flags)
      }
    }

    // Write assets auth url
    dest.writeString(assetsAuthURL)
  }

  /**
   * Companion Object
   */
  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<LearningObjectiveCollection> {
      override fun createFromParcel(source: Parcel): LearningObjectiveCollection {
        // extract learning objectives from parcel
        val learningObjectivesCount = source.readInt()
        val learningObjectives = Array<LearningObjective>(size = learningObjectivesCount) {
          // !! makes a null entry fail here instead of leaving a hole in the non-null array.
          source.readParcelable<LearningObjective>(LearningObjectiveCollection::class.java.classLoader)!!
        }

        // extract assets from parcel (can be null)
        var assets : Array<Asset>? = null
        if (source.readInt() != 0) {
          val assetCount = source.readInt()
          assets = Array<Asset>(size = assetCount) {
            Asset.CREATOR.createFromParcel(source)
          }
        }

        // extract assets auth url from parcel
        val assetsAuthURL = source.readString()

        return LearningObjectiveCollection(learningObjectives, assets, assetsAuthURL)
      }

      override fun newArray(size: Int): Array<LearningObjectiveCollection?> = arrayOfNulls(size)
    }
  }
}
