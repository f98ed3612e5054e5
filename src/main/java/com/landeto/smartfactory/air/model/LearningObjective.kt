/*
 * Carries an objective's id and its assessment items across a Parcel, writing and reading them in
 * a matching order.
 */
package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable

open class LearningObjective(open val id: Int,
                             open val assessmentItems: Array<AssessmentItem>) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  /**
   * The layout is id, item count, then each item's own record with no class header, so
   * createFromParcel must read in exactly this order; e.g. id 7 with two items writes 7, 2, then
   * two item records.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(id)
    dest.writeInt(assessmentItems.size)
    for (assessmentItem in assessmentItems) {
      assessmentItem.writeToParcel(dest, flags)
    }
  }

  /**
   * Companion Object
   */
  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<LearningObjective> {
      override fun createFromParcel(source: Parcel): LearningObjective {
        val id = source.readInt()
        val itemsCount = source.readInt()
        val assessmentItems = Array<AssessmentItem>(size = itemsCount) {
          AssessmentItem.CREATOR.createFromParcel(source)
        }
        return LearningObjective(id, assessmentItems)
      }

      override fun newArray(size: Int): Array<LearningObjective?> = arrayOfNulls(size)
    }
  }
}
