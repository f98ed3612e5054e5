package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An adaptive practice deck: the learning objectives of a practice, with their assessment items,
 * the assets those items show and the address that authorizes asset downloads. Its JSON is read
 * and written by AdaptivePracticeSerializer.
 */
class AdaptivePracticeDeck(learningObjectives: Array<LearningObjective>,
                           assets: Array<Asset>?,
                           assetsAuthURL: String?) :
    LearningObjectiveCollection(learningObjectives, assets, assetsAuthURL) {

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<AdaptivePracticeDeck> {
      // The parcel has the collection's layout, so the collection's creator reads it.
      override fun createFromParcel(source: Parcel): AdaptivePracticeDeck {
        val collection = LearningObjectiveCollection.CREATOR.createFromParcel(source)
        return AdaptivePracticeDeck(collection.learningObjectives, collection.assets, collection.assetsAuthURL)
      }

      override fun newArray(size: Int): Array<AdaptivePracticeDeck?> = arrayOfNulls(size)
    }
  }
}
