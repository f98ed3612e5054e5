package com.landeto.sync.persistence

import com.landeto.sync.client.HttpException
import java.util.Date

fun Date.addingTimeIntervalSeconds(seconds: TimeInterval): Date {
    return Date(this.time + seconds.toMillis())
}

internal fun Collection<SyncableValue>.applying(operations: List<SyncableOperation>): List<SyncableValue> {
    val oldItems = this
        .map { value ->
            val operation = operations.find { it.id == value.id }
            when (operation) {
                null -> value
                is ModifyOperation -> {
                    // Only a strictly later date replaces the stored value; an older or equal one
                    // is ignored.
                    if (operation.syncable.modificationDate.after(value.modificationDate)) {
                        // Updated item
                        operation.syncable
                    } else {
                        value
                    }
                }
                else -> {
                    // Removed or re-added item
                    null
                }
            }
        }
        .filterNotNull()

    // Every Add is appended, even for ids absent from this collection. An Add for an existing id
    // drops the old value above and puts the new one at the end.
    val newItems = operations.filterIsInstance<AddOperation>()
        .map {
            it.syncable
        }

    return oldItems + newItems
}

internal val Date.hasPassed: Boolean
    get() = before(Date())

internal fun Exception.isConnectivityError(): Boolean {
    return when (this) {
        is HttpException -> {
            this.responseCode == 408 || this.responseCode == 9998
        }
        else -> false
    }
}

internal val Date.isInFuture: Boolean
    get() = after(Date())

internal fun Exception.isServerConflictError(): Boolean {
    return when (this) {
        is HttpException -> this.isConflict
        else -> false
    }
}

/**
 * Truncates toward zero: 1.5 s gives 1500 ms, and 0.0009 s gives 0.
 */
internal fun Double.toMillis(): Long {
    return (this * 1000).toLong()
}
