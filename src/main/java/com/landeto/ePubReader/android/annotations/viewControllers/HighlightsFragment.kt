/*
 * Supplies the highlight-specific hooks of the shared annotation list: its layout, the HIGHLIGHT
 * type, the data to show, the RecyclerView to fill, and the screen name and title. Otto events for
 * empty or new annotations go straight to the base class handlers. Those handlers only run while
 * the fragment is registered with the bus.
 */
package com.landeto.ePubReader.android.annotations.viewControllers

import android.view.View

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.example.readerlib.R
import com.landeto.ePubReader.android.events.EmptyAnnotationsEvent
import com.landeto.ePubReader.android.events.NewAnnotationsEvent
import com.landeto.ePubReader.android.events.ScreenName
import com.landeto.ePubReader.android.models.AnnotationItem
import com.landeto.ePubReader.android.models.gson.AnnotationType
import com.landeto.ePubReader.android.utils.getStringOrNull
import com.squareup.otto.Subscribe

class HighlightsFragment : AnnotationListFragment() {

    @LayoutRes
    override fun getLayoutId(): Int {
        return R.layout.fragment_highlights_tab
    }

    override fun getAnnotationType(): AnnotationType {
        return AnnotationType.HIGHLIGHT
    }

    override fun getAnnotations(): List<AnnotationItem> {
        // Falls back to an empty list when annotationsDataMgr() returns null, so callers never
        // receive null.
        return rendererPresenter.annotationsDataMgr()?.highlights ?: emptyList()
    }

    override fun getAnnotationsView(rootView: View?): RecyclerView? {
        // Yields null when rootView is null or holds no view with the highlights id.
        return rootView?.findViewById(R.id.highlights)
    }

    // Otto events
    @Subscribe
    fun onEmptyAnnotations(event: EmptyAnnotationsEvent) {
        // The event carries no error, so the plain empty message is shown.
        onEmptyAnnotationsEventReceived(null)
    }

    @Subscribe
    fun onNewAnnotations(event: NewAnnotationsEvent) {
        // No data is read from the event; the base class handler decides how to refresh.
        onNewAnnotationsEventReceived()
    }

    override fun getScreenName(): ScreenName = ScreenName.HIGHLIGHTS_LIST

    @StringRes
    override fun getTitleResId(): Int = R.string.highlights_title

    /**
     * Resolves getTitleResId() through getStringOrNull, so the title itself may be null.
     */
    override fun getTitle(): String? = getStringOrNull(getTitleResId())
}
