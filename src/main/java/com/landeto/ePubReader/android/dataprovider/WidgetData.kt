package com.landeto.ePubReader.android.dataprovider

/**
 * The saved state of one widget in a book: its id, the reader window it was saved from, and
 * the widget's own data (a JSON string, or null when there is none).
 */
data class WidgetData(
    val id: String,
    val windowId: String?,
    val data: String?
)
