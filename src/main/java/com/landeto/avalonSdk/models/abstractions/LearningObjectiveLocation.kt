package com.landeto.avalonSdk.models.abstractions

import com.landeto.avalonSdk.util.CfiHandle
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.nativeGlue.NativeGlue

/**
 * Where in a book a learning objective's selected content lies: the CFI of the content itself,
 * its spine index and the CFI of the start of that spine item (where the reader opens for it).
 */
class LearningObjectiveLocation private constructor(
    private val cfi: String,
    private val spineIndex: Int,
    private val spineCfi: String,
) {
    fun cfiStr(): String = cfi

    fun spineIndex(): Int = spineIndex

    fun spineCfiStr(): String = spineCfi

    companion object {
        /**
         * The location of a selected content's CFI in the book; null when the text is no CFI, names
         * no spine item, or the book has no spine item at that index.
         */
        @JvmStatic
        fun create(location: String?, book: Book): LearningObjectiveLocation? {
            if (location.isNullOrEmpty()) return null
            val spineIndex = CfiHandle.fromCfiString(location).use { it?.spineIndex } ?: -1
            if (spineIndex < 0) return null
            val spineCfiRef = NativeGlue.getCFIFromSpineIndex(book.containerRef, spineIndex)
            if (spineCfiRef == 0L) return null
            return try {
                NativeGlue.getStringRepCFI(spineCfiRef).takeIf { it.isNotEmpty() }
                    ?.let { LearningObjectiveLocation(location, spineIndex, it) }
            } finally {
                NativeGlue.disposeCfi(spineCfiRef)
            }
        }
    }
}
