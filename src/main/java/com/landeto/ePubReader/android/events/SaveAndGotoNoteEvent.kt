package com.landeto.ePubReader.android.events

import com.landeto.ePubReader.android.models.gson.Selection

/**
 * The note editor returned a note for the selection. identifier names the AnnotationsPopupManager
 * that opened the editor; only that one saves it.
 */
class SaveAndGotoNoteEvent(
    windowId: String?,
    @JvmField val noteText: String?,
    @JvmField val selection: Selection?,
    @JvmField val identifier: Int
) : JavascriptWindowEvent(windowId)
