package com.landeto.sync.persistence

import com.landeto.sync.util.SyncableOperationSerializer
import kotlinx.serialization.Serializable

/**
 * A local change of one [SyncableValue] that is still to be sent to the backend.
 */
@Serializable(with = SyncableOperationSerializer::class)
sealed class SyncableOperation(
    /**
     * The value as it is after the change (for a removal, the value removed).
     */
    val syncable: SyncableValue
) {
    val id: String
        get() = syncable.id

    val secondaryId: String?
        get() = syncable.secondaryId
}

/**
 * A new value.
 */
class AddOperation(syncable: SyncableValue) : SyncableOperation(syncable)

/**
 * A new version of an existing value.
 */
class ModifyOperation(syncable: SyncableValue) : SyncableOperation(syncable)

/**
 * A deleted value.
 */
class RemoveOperation(syncable: SyncableValue) : SyncableOperation(syncable)
