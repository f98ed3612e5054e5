package com.landeto.ePubReader.android.nativeGlue

import com.landeto.ePubReader.android.models.CFI
import com.landeto.ePubReader.android.models.TocNode

/**
 * NativeGlue calls that report a missing result by throwing (or by null) rather than by a
 * sentinel value.
 */
object SafeNative {

    @JvmStatic
    @Throws(SpineIndexNotFoundException::class)
    fun getSpineFromCfi(cfiRef: Long): Int {
        val index = NativeGlue.getSpineFromCfi(cfiRef)
        if (index < 0) throw SpineIndexNotFoundException("No spine index for CFI ${NativeGlue.getStringRepCFI(cfiRef)}")
        return index
    }

    /** Index of the package holding the location, or -1. */
    @JvmStatic
    fun getPkgIndexForLocation(containerRef: Long, cfiRef: Long): Int =
        NativeGlue.getPkgIndexForLocation(containerRef, cfiRef)

    @JvmStatic
    fun getPathFromCfi(containerRef: Long, cfiRef: Long): String? = NativeGlue.getPathFromCfi(containerRef, cfiRef)

    @JvmStatic
    fun getBasePathFromCfi(containerRef: Long, cfiRef: Long): String? = NativeGlue.getBasePathFromCfi(containerRef, cfiRef)

    /** The location of the spine item whose file is path, or null when no spine item has it. */
    @JvmStatic
    fun getCFIFromPath(containerRef: Long, path: String): CFI? {
        val ref = NativeGlue.getCFIFromPath(containerRef, path)
        return if (CFI.isValidCFI(ref)) CFI(ref) else null
    }

    /** The idref of the location's spine item, or null. */
    @JvmStatic
    fun getDocumentId(cfiRef: Long): String? = NativeGlue.getDocumentId(cfiRef).ifEmpty { null }

    /** The next (or previous) linear spine item's location. */
    @JvmStatic
    @Throws(AdjacentCfiNotFound::class)
    fun getLinearCfi(containerRef: Long, cfiRef: Long, isNext: Boolean): Long {
        val ref = NativeGlue.getLinearCfi(containerRef, cfiRef, isNext)
        if (ref == 0L) {
            throw AdjacentCfiNotFound("No linear spine item ${if (isNext) "after" else "before"} ${NativeGlue.getStringRepCFI(cfiRef)}")
        }
        return ref
    }

    /** The table of contents of the package at pkgIndex; empty while the package is not on disk. */
    @JvmStatic
    fun getTocForPackage(containerRef: Long, pkgIndex: Int): List<TocNode> =
        NativeGlue.getToc(containerRef, pkgIndex).map { toNode(containerRef, it) }

    private fun toNode(containerRef: Long, entry: EpubPackage.TocEntry): TocNode {
        val cfiRef = entry.href?.let { NativeGlue.getCFIFromPath(containerRef, it) } ?: 0L
        return TocNode(entry.title, cfiRef, entry.href, entry.children.map { toNode(containerRef, it) })
    }
}
