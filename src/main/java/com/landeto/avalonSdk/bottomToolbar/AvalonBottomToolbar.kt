/*
 * Builds the frame the reader shows as its bottom toolbar, and refills it on each highlight-tap
 * event from the event bus. createView makes the frame, stores it in container and registers for
 * bus events. release unregisters and drops the frame, so taps are heard only between the two
 * calls. On each tap the frame is cleared. The tapped highlight's resource ids are then mapped
 * through the launch parameters' learning resources, and a tray is added only when at least one
 * resource is found.
 */
package com.landeto.avalonSdk.bottomToolbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.landeto.avalonSdk.annotations.HighlightAnnotation
import com.landeto.avalonSdk.controls.learningresource.LearningResourceTray
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.avalonSdk.models.spkgv6.LearningResource
import com.landeto.ePubReader.android.events.LearningResourceHighlightTappedEvent
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.ePubReader.android.viewRenderer.bottomToolbar.RendererViewBottomToolbar
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererView
import com.squareup.otto.Subscribe

/**
 * The bottom toolbar of an assignment's reader: when the learner taps a highlighted passage that
 * has learning resources, it shows them in a learning resource tray; picking one opens it
 * (BottomToolbarTrayDelegate).
 */
class AvalonBottomToolbar(private val view: RendererView) : RendererViewBottomToolbar {

    /**
     * The frame made by createView; null before createView and after release, and the tap handler
     * does nothing while it is null.
     */
    private var container: FrameLayout? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        val frame = FrameLayout(parent.context)
        container = frame
        // Registering here rather than in the constructor means tap events arrive only once a
        // frame exists to show them.
        BusProvider.register(this)
        return frame
    }

    override fun release() {
        BusProvider.unregister(this)
        container = null
    }

    @Subscribe
    fun onLearningResourceHighlightTapped(event: LearningResourceHighlightTappedEvent) {
        val frame = container ?: return
        // The old tray is cleared before the lookup, so tapping a highlight without resources
        // leaves the toolbar empty.
        frame.removeAllViews()
        val resources = learningResourcesOf(event.annotationId)
        if (resources.isEmpty()) return
        val tray = LearningResourceTray.create(
            frame.context,
            resources.toTypedArray(),
            null,
            false,
            false,
            BottomToolbarTrayDelegate()
        )
        frame.addView(tray)
        tray.setTrayForReader()
    }

    /** The learning resources of the highlight annotationId, in the order its objective lists them. */
    private fun learningResourcesOf(annotationId: String): List<LearningResource> {
        // The highlight is found by its annotation id; a missing data manager, no
        // HighlightAnnotation among the highlights or no id match all give an empty list.
        val highlight = view.rendererPresenter().annotationsDataMgr()?.highlights
            ?.filterIsInstance<HighlightAnnotation>()
            ?.firstOrNull { it.annotation.id == annotationId }
            ?: return emptyList()
        val publishes = AvalonCore.launcherParams().contents.learningResources ?: return emptyList()
        // Non-string lrItems entries and ids absent from the package's learningResources are
        // dropped: items ["a", 3, "b"] with only "a" published give one resource.
        return highlight.lrItems.orEmpty().mapNotNull { item ->
            val id = item as? String ?: return@mapNotNull null
            publishes[id]?.let { LearningResource(id, it) }
        }
    }
}
