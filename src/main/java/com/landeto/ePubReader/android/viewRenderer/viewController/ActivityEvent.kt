/*
 * Sealed event types for the Activity: go to a given CFI, or enter or leave full screen.
 */
package com.landeto.ePubReader.android.viewRenderer.viewController

import com.landeto.ePubReader.android.models.CFI

// Events handled by the Activity.
sealed class ActivityEvent {

    data class GoToPage(val cfi: CFI) : ActivityEvent()
    object OnRequestFullScreen : ActivityEvent()
    object OnRequestExitFullScreen : ActivityEvent()
}
