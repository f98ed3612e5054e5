/*
 * Finds the file-system path behind a content URI by querying the content resolver for the media
 * data column and reading that column from the first row.
 */
package com.dralera.background_downloader

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

class ContextUriReader(private val context: Context, private val uri: Uri) {

    fun readPath(): String? {
        val cursor = context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
        cursor?.use {
            if (it.moveToFirst()) {
                return it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
            }
        }
        // Reached when the query gives no cursor or an empty result.
        return null
    }
}
