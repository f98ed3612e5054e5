package com.landeto.ePubReader.android.viewRenderer.viewController

import android.content.Context
import android.content.ContextWrapper
import com.landeto.ePubReader.android.annotations.dataMgr.AnnotationsDataMgr
import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClients
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.SearchItem
import com.landeto.ePubReader.android.viewRenderer.annotations.AnnotationsPopupManager
import com.landeto.ePubReader.android.viewRenderer.customization.RendererCustomizationManager

/**
 * What the reader's views and handlers ask of the screen that shows a book (the renderer
 * activity): the book, the port of its web server, its sync clients and speech state.
 */
interface RendererPresenter {
    val book: Book

    fun webServerPortNumber(): Int

    fun syncClients(): ReaderDataSyncClients?

    /** The reader screen's state: locations, pages, speech. */
    fun rendererViewModel(): RendererViewModel

    /** The book's annotation manager, or null while there is none. */
    fun annotationsDataMgr(): AnnotationsDataMgr?

    fun customizationManager(): RendererCustomizationManager

    /** Whether text-to-speech is reading aloud now. */
    fun isSpeaking(): Boolean

    /** Loads the current pages again. */
    fun refreshReader()

    /** The popup that offers highlights and notes for the text selected in a page. */
    fun annotationsPopupManager(): AnnotationsPopupManager

    /** The id of the highlight the learner selected last, or null. */
    fun currentSelectionId(): String?

    /** The search hit the current location was reached through, or null. */
    fun currentPageSpreadSearchItem(): SearchItem?

    companion object {
        /**
         * The presenter that context belongs to: the context itself or the first context it
         * wraps that is a presenter. Throws IllegalStateException when there is none, since
         * reader views only live in a renderer screen.
         */
        @JvmStatic
        fun fromContext(context: Context?): RendererPresenter {
            var current = context
            while (current != null) {
                if (current is RendererPresenter) return current
                current = (current as? ContextWrapper)?.baseContext
            }
            throw IllegalStateException("$context is not inside a reader screen")
        }
    }
}
