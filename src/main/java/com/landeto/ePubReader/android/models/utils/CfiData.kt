package com.landeto.ePubReader.android.models.utils

/** A reading location the reader navigated to, as its EPUB CFI string. */
class CfiData(private val cfi: String) {
    fun cfiString(): String = cfi
}
