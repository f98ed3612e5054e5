package com.landeto.sync.persistence

/**
 * Something holding [SyncableValue]s that tells its [observers] when they change. The token a
 * change was made with rides along to the observers, so the one who made it can recognise it.
 */
interface SyncableObservable {

    val observers: MutableSet<SyncableObserver>

    fun add(observer: SyncableObserver) {
        observers.add(observer)
    }

    /**
     * Tells every observer that the values under [secondaryId] are now [syncables].
     */
    fun notify(secondaryId: String, syncables: List<SyncableValue>, token: String?) {
        observers.toList().forEach { it.onSyncablesUpdated(secondaryId, syncables, token) }
    }

    /**
     * Tells every observer that values changed, [syncables] being the ones concerned.
     */
    fun notifyForAnyChange(syncables: List<SyncableValue>, token: String?) {
        observers.toList().forEach { it.onAllSyncablesUpdated(syncables, token) }
    }

    /**
     * Tells every observer about one value just added, modified or removed locally: under its
     * secondary id when it has one, and as a change in any case.
     */
    fun notifyInsert(syncable: SyncableValue, token: String?) {
        val changed = listOf(syncable)
        syncable.secondaryId?.let { notify(it, changed, token) }
        notifyForAnyChange(changed, token)
    }
}
