package com.landeto.ePubReader.android.models

import com.landeto.ePubReader.android.dataprovider.AnnotationParser
import com.landeto.ePubReader.android.models.gson.Annotation
import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import com.landeto.ePubReader.android.nativeGlue.SafeNative
import org.json.JSONException
import org.json.JSONObject

/**
 * An annotation as the reader lists and shows it: the annotation itself and the html id of its
 * mark in the page, used to scroll to it.
 */
open class AnnotationItem(val annotation: Annotation) {

    /** Builds the item from an annotation object sent by a page script (already split into a map). */
    @Throws(JSONException::class)
    constructor(annotationMap: Map<String, Any?>) : this(
        AnnotationParser.fromJson(JSONObject(annotationMap).toString())
            ?: throw JSONException("Not an annotation: $annotationMap")
    )

    var annotationHtmlId: String? = null

    /**
     * The title of the chapter the annotation is in: the table of contents entry of its page, or
     * the title of its package when the contents do not name the page; null when its location is
     * not in the book.
     */
    fun getChapterTitle(book: Book): String? {
        val cfiRef = annotation.cfi.cfiRef
        val pkgIndex = NativeGlue.getPkgIndexForLocation(book.containerRef, cfiRef)
        if (pkgIndex < 0) return null
        val page = NativeGlue.getBasePathFromCfi(book.containerRef, cfiRef)
        val tocTitle = page?.let { path ->
            SafeNative.getTocForPackage(book.containerRef, pkgIndex)
                .flatMap { it.getFlattened() }
                .firstOrNull { it.getRelativeFilePath() == path }
                ?.label
        }
        return tocTitle ?: book.getDataSrc(pkgIndex).dataSrcTitle
    }
}
