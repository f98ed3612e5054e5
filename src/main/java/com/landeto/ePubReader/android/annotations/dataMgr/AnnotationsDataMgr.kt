package com.landeto.ePubReader.android.annotations.dataMgr

import android.content.Context
import com.landeto.ePubReader.android.models.AnnotationItem
import com.landeto.ePubReader.android.models.gson.AnnotationType

/**
 * Keeps a book's annotations and shows them in its pages (through the windows' JavaScript
 * executors): the lists by kind, and removal.
 */
abstract class AnnotationsDataMgr : JSExecutableDataMgr() {

    /** Told how a change ended. */
    interface Callback {
        fun onSuccess()

        fun onCancelled()
    }

    abstract val highlights: List<AnnotationItem>

    abstract val notes: List<AnnotationItem>

    abstract val placemarks: List<AnnotationItem>

    /** The kind of annotation the next change is about. */
    abstract fun setAnnotationType(type: AnnotationType)

    /** Removes the given kind from an annotation (the whole annotation when nothing else is left). */
    abstract fun removeAnnotation(item: AnnotationItem, type: AnnotationType, context: Context?, callback: Callback)
}
