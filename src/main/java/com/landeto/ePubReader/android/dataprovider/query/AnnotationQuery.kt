/*
 * Describes a request for annotation data of one book and converts it to and from a content Uri;
 * the request can be narrowed to a spine item, one annotation and a window. fromUri rebuilds an
 * instance from the Uri's query parameters only. toUri, inherited from DataQuery, joins the
 * "annotation" segment with toPath and appends toMap's non-null entries, so both sides must use
 * the same keys.
 */
package com.landeto.ePubReader.android.dataprovider.query

import android.content.Context
import android.net.Uri
import com.landeto.ePubReader.android.dataprovider.SyncInfo
import com.landeto.ePubReader.android.models.Book

class AnnotationQuery(
    bookId: String,
    containerRef: Long,
    userId: String,
    syncHost: String?,
    serviceName: String,
    val spineId: String? = null,
    val annotationId: String? = null,
    val windowId: String? = null
): DataQuery(bookId, containerRef, userId, syncHost, serviceName) {

    /**
     * Takes the book id and container reference from the Book, and the user, host and service name
     * from the SyncInfo; the three optional ids pass through unchanged.
     */
    constructor(book: Book, syncInfo: SyncInfo, spineId: String? = null, annotationId: String? = null, windowId: String? = null): this(
        bookId = book.bookIdentifier,
        containerRef = book.containerRef,
        userId = syncInfo.userId,
        syncHost = syncInfo.syncHost,
        serviceName = syncInfo.serviceName,
        spineId = spineId,
        annotationId = annotationId,
        windowId = windowId
    )

    companion object {
        private const val SPINE_ID_KEY = "spineId"
        private const val ANNOTATION_ID_KEY = "annotationId"
        private const val WINDOW_ID_KEY = "windowId"

        // Returns null when the first path segment is not "annotation" or a required parameter is
        // missing. Any later path segments are ignored, since every value is read from the query
        // string.
        fun fromUri(uri: Uri): AnnotationQuery? {
            val pathSegments = uri.pathSegments

            if (pathSegments.first() == "annotation") {
                val bookId = uri.getQueryParameter(BOOK_ID_KEY)
                val containerRef = uri.getQueryParameter(CONTAINER_REF_KEY)?.toLong()
                val userId = uri.getQueryParameter(USER_ID_KEY)
                val syncHost = uri.getQueryParameter(SYNC_HOST_KEY)
                val spineId = uri.getQueryParameter(SPINE_ID_KEY)
                val annotationId = uri.getQueryParameter(ANNOTATION_ID_KEY)
                val windowId = uri.getQueryParameter(WINDOW_ID_KEY)
                val serviceName = uri.getQueryParameter(SERVICE_NAME_KEY)

                // syncHost, spineId, annotationId and windowId may be absent, but the other keys must be
                // present.
                if (bookId != null && containerRef != null && userId != null && serviceName != null) {
                    return AnnotationQuery(
                        bookId,
                        containerRef,
                        userId,
                        syncHost,
                        serviceName,
                        spineId,
                        annotationId,
                        windowId
                    )
                }
            }

            return null
        }
    }

    /**
     * Only spineId and annotationId go into the path, and windowId travels only as a query
     * parameter. Example: bookId "b1", spineId "s2" and annotationId "a3" give "b1/s2/a3", and
     * with spineId null they give "b1/a3".
     */
    override fun toPath(): String {
        var path = bookId
        spineId?.let {
            path += "/$spineId"
        }
        annotationId?.let {
            path += "/$annotationId"
        }
        return path
    }

    override fun toUri(context: Context): Uri {
        return toUri(context, "annotation")
    }

    /**
     * Null values stay in the map, and DataQuery.toUri skips them when it builds the query string.
     */
    override fun toMap(): Map<String, String?> {
        val map = super.toMap().toMutableMap()
        map[SPINE_ID_KEY] = spineId
        map[ANNOTATION_ID_KEY] = annotationId
        map[WINDOW_ID_KEY] = windowId
        return map
    }
}
