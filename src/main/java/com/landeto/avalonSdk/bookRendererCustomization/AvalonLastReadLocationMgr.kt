package com.landeto.avalonSdk.bookRendererCustomization

import com.landeto.avalonSdk.assessmentState.Exceptions.AssessmentStateException
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.ePubReader.android.viewRenderer.lastReadLocationMgr.LastReadLocationMgr

/**
 * An assignment's reader keeps its last read location in the assessment state (so it is synced
 * with the learner's progress), not on the device.
 */
class AvalonLastReadLocationMgr : LastReadLocationMgr(null) {

    /** The location in the assessment state, or null when there is none or no state is loaded. */
    override fun lastReadLocation(): String? =
        try {
            AvalonCore.instance().assessmentStateManager().currentCfi?.takeIf { it.isNotEmpty() }
        } catch (e: AssessmentStateException) {
            e.printStackTrace()
            null
        }

    override fun saveLastReadLocation(cfiString: String) {
        try {
            AvalonCore.instance().assessmentStateManager().currentCfi = cfiString
        } catch (e: AssessmentStateException) {
            e.printStackTrace()
        }
    }
}
