package com.landeto.sync.persistence.file

import com.landeto.sync.persistence.SyncableValue
import com.landeto.sync.util.SyncableValueSerializer

/**
 * The file where a repository keeps the values it holds.
 */
class SyncableValueFile(directory: String, name: String) :
    SyncableFile<SyncableValue>(directory, name, SyncableValueSerializer) {

    /**
     * The stored values, or null when the file is missing or cannot be read.
     */
    val contents: Array<SyncableValue>?
        get() = readItems()?.toTypedArray()

    fun persist(values: Array<SyncableValue>): Boolean = writeItems(values.toList())
}
