package com.landeto.ePubReader.android.viewRenderer.viewController

import com.landeto.ePubReader.android.models.CFI

/**
 * What the annotation lists of a reader screen ask of it: to show the location of an annotation
 * the learner picked.
 */
interface ReaderRenderController {
    fun showLocation(cfi: CFI)
}
