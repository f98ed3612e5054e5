package com.landeto.ePubReader.android.viewRenderer.bottomToolbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A host's toolbar below the reader's pages (RendererCustomizationManager.createBottomToolbar).
 * The reader screen adds its view under the pages and hides it with its other bars in full screen.
 */
interface RendererViewBottomToolbar {

    /** Makes the toolbar's view for parent; the caller adds it. */
    fun createView(inflater: LayoutInflater, parent: ViewGroup): View

    /** The reader screen is going away: the toolbar lets go of what it listens to. */
    fun release()
}
