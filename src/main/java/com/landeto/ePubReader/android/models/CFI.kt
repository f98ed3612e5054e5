package com.landeto.ePubReader.android.models

import com.landeto.ePubReader.android.nativeGlue.NativeGlue

/**
 * A location in a book: a NativeGlue CFI ref, plus what to focus there (an annotation's html id
 * or a search hit). Two CFIs are equal when they name the same location.
 */
class CFI @JvmOverloads constructor(
    val cfiRef: Long,
    val annotationHtmlId: String? = null,
    val searchItem: SearchItem? = null
) {

    constructor(cfiString: String) : this(NativeGlue.getCFIFromStringRep(cfiString))

    constructor(other: CFI) : this(other.cfiRef, other.annotationHtmlId, other.searchItem)

    val cfiStringRepresentation: String
        get() = NativeGlue.getStringRepCFI(cfiRef)

    val isValid: Boolean
        get() = isValidCFI(cfiRef)

    /** The idref of the spine item of the location, or null. */
    val spineId: String?
        get() = NativeGlue.getDocumentId(cfiRef).ifEmpty { null }

    /** The zero-based spine index of the location, or -1 when it names no spine item. */
    val spinePosition: Int
        get() = NativeGlue.getSpineFromCfi(cfiRef)

    /** Whether another CFI ref names the same spine item. */
    fun hasMatchingSpine(otherCfiRef: Long): Boolean {
        val spine = NativeGlue.getSpineFromCfi(cfiRef)
        return spine >= 0 && spine == NativeGlue.getSpineFromCfi(otherCfiRef)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CFI) return false
        return cfiRef == other.cfiRef || (isValid && cfiStringRepresentation == other.cfiStringRepresentation)
    }

    override fun hashCode(): Int = if (isValid) cfiStringRepresentation.hashCode() else cfiRef.hashCode()

    override fun toString(): String = cfiStringRepresentation

    companion object {
        /** Whether a CFI ref names a location NativeGlue knows. */
        @JvmStatic
        fun isValidCFI(cfiRef: Long): Boolean = cfiRef != 0L && NativeGlue.isValidCfiRef(cfiRef)
    }
}
