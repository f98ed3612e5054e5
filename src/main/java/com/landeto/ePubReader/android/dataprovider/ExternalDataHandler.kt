package com.landeto.ePubReader.android.dataprovider

import android.content.Context

/**
 * Base of the handlers that keep a book's user data (annotations, widget data) and sync it for
 * the user and service in [syncInfo]. Their data is addressed by the URIs of the
 * [com.landeto.ePubReader.android.dataprovider.query.DataQuery]s, under [getBaseUrl].
 */
abstract class ExternalDataHandler(val syncInfo: SyncInfo) {

    companion object {
        private const val AUTHORITY_SUFFIX = ".externalData"

        /**
         * The base of the data URIs of this app, e.g. content://com.example.app.externalData.
         */
        @JvmStatic
        fun getBaseUrl(context: Context): String {
            return "content://${context.packageName}$AUTHORITY_SUFFIX"
        }
    }
}
