/*
 * Base for the provider queries: it holds the book, user and sync identity every query shares and
 * turns a query into a Uri. Each subclass supplies its path segment, its path suffix and its extra
 * query parameters.
 */
package com.landeto.ePubReader.android.dataprovider.query

import android.content.Context
import android.net.Uri
import com.landeto.ePubReader.android.dataprovider.ExternalDataHandler

abstract class DataQuery(
    val bookId: String,
    val containerRef: Long,
    val userId: String,
    val syncHost: String?,
    val serviceName: String
) {

    companion object {
        const val BOOK_ID_KEY = "bookId"
        const val USER_ID_KEY = "userId"
        const val CONTAINER_REF_KEY = "containerRef"
        const val SYNC_HOST_KEY = "syncHost"
        const val SERVICE_NAME_KEY = "serviceName"
    }

    /**
     * Builds base/path/toPath() and appends each non-null toMap entry in the map's order. For
     * example, path "lastLocation" and bookId "b1" give base/lastLocation/b1 followed by the query
     * string.
     */
    fun toUri(context: Context, path: String): Uri {
        val baseUrl = ExternalDataHandler.getBaseUrl(context)
        val uri = Uri.parse("$baseUrl/$path/${toPath()}").buildUpon()
        toMap().forEach { (key, value) ->
            if (value != null) {
                uri.appendQueryParameter(key, value)
            }
        }
        return uri.build()
    }

    abstract fun toUri(context: Context): Uri

    abstract fun toPath(): String

    /**
     * containerRef is written as its decimal string so that the fromUri methods can read it back
     * with toLong.
     */
    open fun toMap(): Map<String, String?> {
        return mapOf(
            BOOK_ID_KEY to bookId,
            USER_ID_KEY to userId,
            CONTAINER_REF_KEY to containerRef.toString(),
            SYNC_HOST_KEY to syncHost,
            SERVICE_NAME_KEY to serviceName
        )
    }
}
