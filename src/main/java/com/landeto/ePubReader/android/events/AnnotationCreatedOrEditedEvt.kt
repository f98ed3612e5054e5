package com.landeto.ePubReader.android.events

import com.landeto.ePubReader.android.models.AnnotationItem

/** A page created or changed an annotation; filePath is the page it belongs to. */
class AnnotationCreatedOrEditedEvt(val annotationItem: AnnotationItem, val filePath: String?)
