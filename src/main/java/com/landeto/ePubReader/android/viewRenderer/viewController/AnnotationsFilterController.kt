package com.landeto.ePubReader.android.viewRenderer.viewController

import com.landeto.ePubReader.android.models.gson.AnnotationType

/**
 * Which kind of annotation the annotation list of a reader screen shows. The reader screen owns
 * one; the list screen sets it when it opens, so the reader opens the list on that kind next time.
 */
class AnnotationsFilterController {

    /** The kind shown last; highlights until a list screen sets another. */
    var filterType: AnnotationType = AnnotationType.HIGHLIGHT
}
