package com.landeto.avalonSdk.annotations.dataMgr

import android.content.Context
import com.landeto.avalonSdk.annotations.HighlightAnnotation
import com.landeto.avalonSdk.models.abstractions.Content
import com.landeto.ePubReader.android.annotations.dataMgr.AnnotationsDataMgr
import com.landeto.ePubReader.android.models.AnnotationItem
import com.landeto.ePubReader.android.models.gson.AnnotationType

/**
 * The annotations the reader shows in an assignment: the passages each learning objective
 * selects in the book, as highlights (with the objective's learning resources, and its name as the
 * note). The learner makes no annotations of their own here, so there are no notes or placemarks
 * and the highlights cannot be removed.
 */
class AnnotationDataManager(private val contents: Content) : AnnotationsDataMgr() {

    private var annotationType: AnnotationType? = null

    override val highlights: List<AnnotationItem> by lazy {
        contents.learningObjectives.flatMap { objective ->
            val learningResources = objective.createLearningResourceIdList()
            objective.createSelectContentList().orEmpty().map { selection ->
                HighlightAnnotation(selection, learningResources, objective.name)
            }
        }
    }

    override val notes: List<AnnotationItem>
        get() = emptyList()

    override val placemarks: List<AnnotationItem>
        get() = emptyList()

    override fun setAnnotationType(type: AnnotationType) {
        annotationType = type
    }

    /**
     * The objectives' highlights belong to the assignment, so a removal is always cancelled.
     */
    override fun removeAnnotation(item: AnnotationItem, type: AnnotationType, context: Context?, callback: Callback) {
        callback.onCancelled()
    }
}
