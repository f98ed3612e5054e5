/*
 * Describes a request for widget data of one book and converts it to and from a "widgetData"
 * content Uri. The request is keyed by a widget id and an optional window id. Both ids travel as
 * query parameters beside the shared keys from DataQuery, while the path holds only the book id.
 */
package com.landeto.ePubReader.android.dataprovider.query

import android.content.Context
import android.net.Uri
import com.landeto.ePubReader.android.dataprovider.SyncInfo
import com.landeto.ePubReader.android.models.Book

class WidgetDataQuery(
    val widgetId: String,
    val windowId: String?,
    bookId: String,
    containerRef: Long,
    userId: String,
    syncHost: String?,
    serviceName: String
): DataQuery(bookId, containerRef, userId, syncHost, serviceName) {

    /**
     * Fills the shared fields from the Book and SyncInfo, and passes the widget and window ids
     * through unchanged.
     */
    constructor(
        widgetId: String,
        windowId: String?,
        book: Book,
        syncInfo: SyncInfo
    ): this(
        widgetId = widgetId,
        windowId = windowId,
        bookId = book.bookIdentifier,
        containerRef = book.containerRef,
        userId = syncInfo.userId,
        syncHost = syncInfo.syncHost,
        serviceName = syncInfo.serviceName
    )

    companion object {
        const val WIDGET_ID_KEY = "widgetId"
        const val WINDOW_ID_KEY = "windowId"


        // Returns null when the first path segment is not "widgetData". Otherwise every value
        // comes from the query string, and later path segments are ignored.
        fun fromUri(uri: Uri): WidgetDataQuery? {
            val pathSegments = uri.pathSegments

            if (pathSegments.first() == "widgetData") {
                val widgetId = uri.getQueryParameter(WIDGET_ID_KEY)
                val windowId = uri.getQueryParameter(WINDOW_ID_KEY)
                val bookId = uri.getQueryParameter(BOOK_ID_KEY)
                val containerRef = uri.getQueryParameter(CONTAINER_REF_KEY)?.toLong()
                val userId = uri.getQueryParameter(USER_ID_KEY)
                val syncHost = uri.getQueryParameter(SYNC_HOST_KEY)
                val serviceName = uri.getQueryParameter(SERVICE_NAME_KEY)


                // widgetId is required here along with the shared keys, while windowId and
                // syncHost may be absent.
                if (widgetId != null && bookId != null && containerRef != null && userId != null && serviceName != null) {
                    return WidgetDataQuery(
                        widgetId = widgetId,
                        windowId = windowId,
                        bookId = bookId,
                        containerRef = containerRef,
                        userId = userId,
                        syncHost = syncHost,
                        serviceName = serviceName
                    )
                }
            }

            return null
        }
    }

    override fun toPath(): String {
        return bookId
    }

    override fun toUri(context: Context): Uri {
        return toUri(context, "widgetData")
    }

    /**
     * A null windowId stays in the map and is dropped by DataQuery.toUri, so fromUri then gets
     * null back for it.
     */
    override fun toMap(): Map<String, String?> {
        val map = super.toMap().toMutableMap()
        map[WINDOW_ID_KEY] = windowId
        map[WIDGET_ID_KEY] = widgetId
        return map
    }
}
