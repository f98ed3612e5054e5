package com.landeto.ePubReader.android.dataprovider

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Whose reader data is synced, and where: the user, the sync host (null for the clients'
 * default) and the service the data belongs to. The service name also separates the data on
 * disk (userData/<serviceName>/<bookId>/...).
 */
@Parcelize
data class SyncInfo(
    val userId: String,
    val syncHost: String?,
    val serviceName: String
) : Parcelable {
    companion object {
        /**
         * The service of books opened without one (a book whose user context names no service,
         * as the launchers may pass); their data is kept apart from every named service's.
         */
        const val DEFAULT_SERVICE_NAME = "default"

        @JvmStatic
        fun create(userId: String, syncHost: String?, serviceName: String?): SyncInfo =
            SyncInfo(userId, syncHost, serviceName ?: DEFAULT_SERVICE_NAME)
    }
}
