/*
 * Sealed event types for the Fragment, each carrying only what it needs: script text to run, a CFI
 * target, a top-or-bottom flag or an image source.
 */
package com.landeto.ePubReader.android.viewRenderer.viewController

import com.landeto.ePubReader.android.models.CFI

// Events handled by the Fragment.
sealed class FragmentEvent {

    data class OnRequestExecuteJavaScript(val javaScriptToExecute: String) : FragmentEvent()
    data class OnRequestUpdateDataTarget(val cfi: CFI) : FragmentEvent()
    data class OnRequestShowLocation(val isBottom: Boolean) : FragmentEvent()
    data class OnRequestRestoreImageFocus(val imageSrc: String) : FragmentEvent()
    data object OnRequestReading : FragmentEvent()
}
