/*
 * Lists asset kinds with the label sent to analytics. It is Parcelable by writing only the
 * constant name, which the creator reads back through valueOf.
 */
package com.landeto.readerShellApp.models.contentItems

import android.os.Parcel
import android.os.Parcelable

enum class AssetContentType(val analyticsParam: String) : Parcelable {
    ADAPTIVE_PRACTICE_DECK("AdaptivePracticeDeck"),
    FLASHCARD_DECK("FlashcardDeck"),
    RICH_FLASHCARD_DECK("RichFlashcardDeck"),
    STUDY_GUIDE("StudyGuide"),
    UNKNOWN("Unknown");

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    class ParcelCreator : Parcelable.Creator<AssetContentType> {

        override fun createFromParcel(parcel: Parcel): AssetContentType {
            // Throws if the read name is null or matches no constant.
            return AssetContentType.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AssetContentType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssetContentType> = ParcelCreator()
    }
}
