package com.landeto.sync.persistence.file

import android.util.Log
import java.io.File
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * A file in [directory] holding a JSON array of items written with [itemSerializer].
 */
abstract class SyncableFile<T>(
    directory: String,
    name: String,
    private val itemSerializer: KSerializer<T>
) : File(directory, name) {

    private val listSerializer = ListSerializer(itemSerializer)

    /**
     * The items read from the file, or null when it is missing or cannot be read.
     */
    protected fun readItems(): List<T>? {
        if (!exists()) return null
        return try {
            json.decodeFromString(listSerializer, readText())
        } catch (e: Exception) {
            Log.e(TAG, "Could not read $path", e)
            null
        }
    }

    /**
     * Replaces the file's contents with [items]. A temporary file of its own is written first and
     * then renamed, so a reader never sees a half-written file and two writers never mix their
     * contents (the last rename wins). Returns false when writing failed.
     */
    protected fun writeItems(items: List<T>): Boolean {
        var temporary: File? = null
        return try {
            parentFile?.mkdirs()
            temporary = File.createTempFile("$name.", ".tmp", parentFile)
            temporary.writeText(json.encodeToString(listSerializer, items))
            if (!temporary.renameTo(this)) {
                // Some file systems do not rename over an existing file.
                delete()
                if (!temporary.renameTo(this)) {
                    temporary.delete()
                    return false
                }
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "Could not write $path", e)
            temporary?.delete()
            false
        }
    }

    private companion object {
        const val TAG = "SyncableFile"
        val json = Json { ignoreUnknownKeys = true }
    }
}
