package com.landeto.sync.persistence.file

import com.landeto.sync.persistence.SyncableOperation
import com.landeto.sync.util.SyncableOperationSerializer

/**
 * A file where a repository keeps a list of operations (those not yet sent, or those being
 * sent). An empty list is written as "[]".
 */
class SyncableOperationFile(directory: String, name: String) :
    SyncableFile<SyncableOperation>(directory, name, SyncableOperationSerializer) {

    /**
     * The stored operations in order, or null when the file is missing or cannot be read.
     */
    val contents: Array<SyncableOperation>?
        get() = readItems()?.toTypedArray()

    fun persist(operations: Array<SyncableOperation>): Boolean = writeItems(operations.toList())
}
