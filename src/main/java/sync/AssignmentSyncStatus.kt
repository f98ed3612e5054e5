package sync

/**
 * Whether an assignment's progress on this device has reached the sync server. UNDETERMINED while
 * the assignment's info (which names where its state is kept) is not known yet.
 */
enum class AssignmentSyncStatus(val isSyncable: Boolean) {
    UNDETERMINED(true),
    UNSYNCED(true),
    SYNCED(false)
}
