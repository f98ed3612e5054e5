package com.landeto.sync.persistence

/**
 * Hears about changes of the values in a [SyncableObservable].
 */
interface SyncableObserver {

    /**
     * Some values changed; [syncables] holds the values concerned.
     */
    fun onAllSyncablesUpdated(syncables: List<SyncableValue>, token: String?)

    /**
     * The values stored under [secondaryId] changed; [syncables] holds the values concerned.
     */
    fun onSyncablesUpdated(secondaryId: String, syncables: List<SyncableValue>, token: String?)
}
