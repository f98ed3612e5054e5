package com.landeto.sync.persistence

import com.landeto.sync.util.SyncableOperationListSerializer
import kotlinx.serialization.Serializable

/**
 * A collection of [SyncableOperation]s.
 */
@Serializable(with = SyncableOperationListSerializer::class)
class SyncableOperationList(initialOperations: Array<SyncableOperation>) {

    /**
     * The operations stored in this list.
     */
    val operations: Array<SyncableOperation>
        get() = _operations

    /**
     * Reassigned as a whole by insert and never changed in place, so an array obtained from
     * operations keeps its contents after later inserts.
     */
    private var _operations = initialOperations

    constructor() : this(emptyArray())

    /**
     * Stores a new operation in a way that considers previously stored operations.
     *
     * This allows each item to have one operation stored at a time.
     * New operations impact stored operations based on the following rules:
     *
     * - An Add after a Modify, or a Modify after an Add, becomes a single Add operation.
     * - A Remove after an Add, or an Add after a Remove, cancels out both operations.
     * - A Remove replaces a previous Modify operation.
     * - A Modify after a Remove is ignored, as are repeated Add or Remove operations.
     * - Of two Modify operations, the one with the later modification date is kept.
     *
     * @param new The operation to store.
     */
    fun insert(new: SyncableOperation) {
        // Check for an existing operation with the same id
        val previousOperation = _operations.firstOrNull { it.id == new.id }

        // The operation to place in the list at the time of insertion
        val newOperation = when {
            // Nothing recorded yet for this id: store the new operation
            previousOperation == null -> new

            // The Add stays but carries the modified syncable, so the pending Add holds the latest
            // data.
            previousOperation is AddOperation && new is ModifyOperation -> {
                // A modify operation should not clobber any previous add operation, as the added syncable has not yet been persisted anywhere
                AddOperation(new.syncable)
            }

            previousOperation is ModifyOperation && new is AddOperation -> {
                // An add operation overrides any modification
                AddOperation(new.syncable)
            }

            // The add has not yet been persisted, so both operations cancel out
            previousOperation is AddOperation && new is RemoveOperation -> null

            previousOperation is RemoveOperation && new is AddOperation -> {
                // The re-add cancels out the pending remove
                null
            }

            previousOperation is RemoveOperation && new is ModifyOperation -> {
                // The syncable has been removed: disregard the modification
                previousOperation
            }

            previousOperation is ModifyOperation && new is RemoveOperation -> {
                // Overwrite any previous modification
                new
            }

            previousOperation is ModifyOperation && new is ModifyOperation -> {
                // Use the latest modification
                val previousModificationDate = previousOperation.syncable.modificationDate
                // The comparison is strict, so on equal dates the new Modify wins.
                if (previousModificationDate > new.syncable.modificationDate) previousOperation else new
            }

            previousOperation is AddOperation && new is AddOperation ||
            previousOperation is RemoveOperation && new is RemoveOperation -> {
                // Return the previous operation
                previousOperation
            }

            else -> {
                // No known case; drop the previous operation
                null
            }
        }

        // Update the list of operations
        if (newOperation != previousOperation) {
            // Every entry with this id is dropped and the result is appended at the end, so a
            // changed entry moves to the back and at most one entry per id remains.
            _operations = _operations.filter { it.id != new.id }
                .let {
                    // A null result means the operations cancelled out, so only the removal
                    // applies.
                    if (newOperation != null) it + newOperation else it
                }.toTypedArray()
        }
    }

    /**
     * Returns true when there are no operations in the list.
     */
    fun isEmpty(): Boolean {
        return _operations.size == 0
    }

    /**
     * Inserts the operations from the provided list into this list.
     *
     * @param other The operations to insert.
     */
    fun merge(other: Array<SyncableOperation>) {
        // Operations are applied in order, so each is reconciled against earlier ones from the
        // same array. For example, an Add then a Remove for one id leaves nothing.
        for (operation in other) {
            this.insert(operation)
        }
    }

    /**
     * Returns all operations with the provided secondary ID.
     */
    fun operationsForSecondaryId(secondaryId: String): List<SyncableOperation> {
        // Operations with a null secondaryId never match, as the argument is non-null.
        return _operations.filter {
            it.secondaryId == secondaryId
        }
    }
}
