/*
 * Handles tray selections made from a probe view: text selection opens the book at the location
 * found for probeId, resource selection hands the resource to the launcher, and both then release
 * the tray after a delay. The release clears the tray's forced-open flag and sets
 * isProgressAllowed on the core's probe consumption delegate, 800 ms later on the tray's queue.
 * Whether the book opens at the full CFI or the spine CFI depends on whether a result card is
 * showing.
 */
package com.landeto.avalonSdk.controls.learningresource

import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.avalonSdk.launcher.LearningResourceLauncher
import com.landeto.avalonSdk.models.spkgv6.LearningResource
import com.landeto.avalonSdk.util.AvalonTrackedEvent
import com.landeto.avalonSdk.util.ContextProvider
import com.landeto.avalonSdk.util.ResourceType
import kotlinx.parcelize.Parcelize

@Parcelize
class ProbeViewLearningResourceTrayDelegate(
    val probeId: String,
    private val contextProvider: ContextProvider
): LearningResourceTrayListener {

    companion object {
        private const val TRAY_RELEASE_DELAY_MILLIS = 800L

        private fun allowProgressOnProbes(tray: LearningResourceTray?) {
            // A null tray skips the whole release, the progress flag included, because the work is
            // only posted through the tray.
            tray?.postDelayed({
                tray.setForcedOpen(false)
                AvalonCore.instance().avalonProbeConsumptionDelegate().isProgressAllowed = true
            }, TRAY_RELEASE_DELAY_MILLIS)
        }
    }

    override fun onTrayDismissed() {
    }

    override fun onTextResourceSelected(tray: LearningResourceTray?) {
        // With a result card showing, the book opens at the exact CFI string for the probe.
        if (AvalonCore.instance().isShowingResultCard) {
            val context = contextProvider.context
            val book = AvalonCore.launcherParams().book
            if (book != null) {
                // If no CFI is found for probeId, nothing is launched or tracked, yet the tray is
                // still released below.
                AvalonCore.launcherParams().contents.getCfiForProbeId(probeId, book)?.let {
                    cfi -> LearningResourceLauncher.launchBook(null, AvalonCore.launcherParams().book, cfi.cfiStr(), false, context)
                    AvalonCore.instance()?.analytics?.trackEvent(AvalonTrackedEvent.getLearningResourceViewedEvent(ResourceType.TEXT))
                }
            }
        }
        else {
            // Outside the result card the book opens at the spine location.
            val context = contextProvider.context
            val book = AvalonCore.launcherParams().book
            if (book != null) {
                AvalonCore.launcherParams().contents.getCfiForProbeId(probeId, book)?.let {
                    cfi -> LearningResourceLauncher.launchBook(null, AvalonCore.launcherParams().book, cfi.spineCfiStr(), false, context)
                    AvalonCore.instance()?.analytics?.trackEvent(AvalonTrackedEvent.getLearningResourceViewedEvent(ResourceType.TEXT))
                }
            }
        }

        // Runs on every path, even when no book was opened.
        allowProgressOnProbes(tray)
    }

    override fun onLearningResourceSelected(tray: LearningResourceTray?, learningResource: LearningResource?) {
        // Unlike the toolbar delegate, the resource is passed on even when null, with the flag
        // false.
        LearningResourceLauncher.launchLearningResource(learningResource, false, contextProvider.context)
        allowProgressOnProbes(tray)
    }
}
