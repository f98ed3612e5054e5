package com.landeto.ePubReader.android.viewRenderer.viewController

/**
 * The reader screen as its parts see it (the bottom toolbar, the link listeners of the pages):
 * the presenter that holds the book and its state, and paging to a location.
 */
interface RendererView {

    /** The presenter of the book this screen shows. */
    fun rendererPresenter(): RendererPresenter

    /** Shows the page of the location cfiRef (a NativeGlue CFI reference of the book). */
    fun showPage(cfiRef: Long)
}
