/*
 * Lets Moshi write a File as its path string and read that string back into a File.
 */
package com.landeto.readerShellApp.utils.moshiAdapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.io.File

class MoshiFileAdapter {
    @FromJson
    fun fromJson(file: String): File {
        return File(file)
    }

    @ToJson
    fun toJson(file: File): String {
        // A relative path stays relative, since it is not resolved to an absolute path.
        return file.path
    }
}
