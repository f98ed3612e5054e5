/*
 * Describes a request for the last reading location of a book and converts it to and from a
 * "lastLocation" content Uri. It carries a flag telling whether the location should be synced. The
 * flag travels as a query parameter next to the shared keys from DataQuery, and fromUri reads back
 * what toUri writes.
 */
package com.landeto.ePubReader.android.dataprovider.query

import android.content.Context
import android.net.Uri
import com.landeto.ePubReader.android.dataprovider.SyncInfo
import com.landeto.ePubReader.android.models.Book

class LastLocationQuery(
    val shouldSync: Boolean,
    bookId: String,
    containerRef: Long,
    userId: String,
    syncHost: String?,
    serviceName: String
): DataQuery(bookId, containerRef, userId, syncHost, serviceName) {

    /**
     * Fills the shared fields from the Book and SyncInfo and keeps the given flag.
     */
    constructor(shouldSync: Boolean, book: Book, syncInfo: SyncInfo): this(
        shouldSync = shouldSync,
        bookId = book.bookIdentifier,
        containerRef = book.containerRef,
        userId = syncInfo.userId,
        syncHost = syncInfo.syncHost,
        serviceName = syncInfo.serviceName
    )

    companion object {
        const val SHOULD_SYNC_KEY = "shouldSync"

        fun fromUri(uri: Uri): LastLocationQuery? {
            val pathSegments = uri.pathSegments

            if (pathSegments.first() == "lastLocation") {
                // An absent parameter gives false, and toBoolean gives true only for "true" in any
                // letter case, so a value such as "1" also reads as false.
                val shouldSync = uri.getQueryParameter(SHOULD_SYNC_KEY)?.toBoolean() ?: false
                val bookId = uri.getQueryParameter(BOOK_ID_KEY)
                val containerRef = uri.getQueryParameter(CONTAINER_REF_KEY)?.toLong()
                val userId = uri.getQueryParameter(USER_ID_KEY)
                val syncHost = uri.getQueryParameter(SYNC_HOST_KEY)
                val serviceName = uri.getQueryParameter(SERVICE_NAME_KEY)

                // syncHost may be absent, but the other shared keys must be present or null is
                // returned.
                if (bookId != null && containerRef != null && userId != null && serviceName != null) {
                    return LastLocationQuery(
                        shouldSync,
                        bookId,
                        containerRef,
                        userId,
                        syncHost,
                        serviceName
                    )
                }
            }

            return null
        }
    }

    override fun toUri(context: Context): Uri {
        return toUri(context, "lastLocation")
    }

    override fun toPath(): String {
        return bookId
    }

    override fun toMap(): Map<String, String?> {
        val map = super.toMap().toMutableMap()
        // The flag is always written, as "true" or "false", so fromUri reads back the same value.
        map[SHOULD_SYNC_KEY] = shouldSync.toString()
        return map
    }
}
