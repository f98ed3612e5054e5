package com.landeto.sync.persistence

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.landeto.sync.client.BatchSyncableResponse
import com.landeto.sync.client.HttpException
import com.landeto.sync.client.SyncClient
import com.landeto.sync.client.UpdateResponse
import com.landeto.sync.persistence.file.SyncableOperationFile
import com.landeto.sync.persistence.file.SyncableValueFile
import java.net.URI
import java.util.Date
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Main repository used to handle locally stored SyncableValues as well as networking with the [SyncClient]
 * backend to eventually achieve eventual consistency.
 *
 * @param cacheDirectory: the [java.net.URI] of the directory the repository will persist to.
 * @param shouldAttemptSync: whether to attempt to sync with backend upon init. Normally, this is a good first step.
 * However, if you'd like to perform, say, an [insert] first, or anything else, you might want to defer syncing until
 * later. Be sure to manually call `cueSync` if using false.
 */
class SyncableRepository(cacheDirectory: URI, private val client: SyncClient? = null, private val syncInfo: SyncInfo = SyncInfo(), shouldAttemptSync: Boolean = true): SyncableObservable {
    companion object {
        const val CACHE_FILE_NAME = "syncable-cache.json"
        const val UNSYNCED_FILE_NAME = "unsynced.json"
        const val IN_FLIGHT_FILE_NAME = "in-flight.json"
        private const val TAG = "SyncableRepository"
        /**
         * Shared by every repository instance, so reads and writes of operation files are
         * serialized across all of them.
         */
        private val lock = Any()

        private fun loadOperationList(fromFile: SyncableOperationFile): SyncableOperationList {
            return synchronized(lock) {
                var result = fromFile.contents
                // A missing or unreadable file yields an empty list.
                SyncableOperationList(result ?: arrayOf())
            }
        }

        private fun persistOperationList(syncableOperationList: SyncableOperationList, toFile: SyncableOperationFile): Boolean {
            synchronized(lock) {
                return toFile.persist(syncableOperationList.operations)
            }
        }
    }
    private val job = SupervisorJob()
    private val coroutineScope = CoroutineScope(Dispatchers.IO + job)
    override val observers: MutableSet<SyncableObserver> = mutableSetOf()
    private val cacheFile = SyncableValueFile(cacheDirectory.path, CACHE_FILE_NAME)
    private val unsyncedFile = SyncableOperationFile(cacheDirectory.path, UNSYNCED_FILE_NAME)
    private val inFlightFile = SyncableOperationFile(cacheDirectory.path, IN_FLIGHT_FILE_NAME)

    internal var localStorage: Array<SyncableValue> = arrayOf()
    internal var unsynced: SyncableOperationList = SyncableOperationList()
    internal var inFlight: SyncableOperationList = SyncableOperationList()
    private var waitingToSync = false
    private var currentRetryIntervalSeconds = syncInfo.retryIntervalSeconds
    private val backendFetchCache = mutableMapOf<String, Date>()
    /**
     * The epoch start makes the first full fetch always run.
     */
    private var allAnnotationFetchLastSync = Date(0)

    init {
        localStorage = cacheFile.contents ?: arrayOf()
        inFlight = loadOperationList(inFlightFile)
        unsynced = loadOperationList(unsyncedFile)
        // A non-empty in-flight list at startup means an earlier sync never finished. The list
        // must be emptied and persisted before cueSync, or getSyncIsUnderway would keep reporting
        // a sync underway and every sync would be skipped.
        if(!inFlight.isEmpty()) {
            // Move the not-completed items from inflight back into unsynced.
            unsynced.merge(inFlight.operations)
            inFlight = SyncableOperationList()
            // Unsynced is persisted before in-flight is cleared. An interruption between the two
            // leaves the operations in both files rather than in neither.
            persistUnsynced()
            persistInFlight()
        }
        if (shouldAttemptSync) {
            runBlocking {
                cueSync()
            }
        }
    }

    /**
     * Add a [SyncableValue].
     *
     * Note that repository will persist local changes, as well as sync shortly after hearing of
     * them (if [shouldAttemptSync] is true). Also you may pass a `shouldNotify` to this method, for the purpose of,
     * if many insert (or update/delete) operations are END-USER-INITIATED (thus led to a UIUpdate for which you must prevent
     * multiple data flow from the observer to you), you can avoid further notification from this one (and have to update
     * any necessary UI-related actions manually). You may also define a [token] to ride along the propagation via
     * a `notify` call.
     *
     * @param syncableValue: what you want to insert
     * @param shouldNotify: whether the observers should be notified right then, or you'll perform some other means of notifying them, through their UI pipeline
     * @param shouldAttemptSync: Whether to attempt syncing right then & there. Normally, this would be true, but can also be used in time of failures
     * @param token: an optional value you can pass along to pinpoint your insert call later, in your `notify` method.
     */
    fun addSyncableValue(syncableValue: SyncableValue, shouldNotify: Boolean = true, shouldAttemptSync: Boolean = true, token: String? = null) {
        val operation = AddOperation(syncableValue)
        addUsyncedOperation(operation, shouldNotify, shouldAttemptSync, token)
    }

    // Changes arrive on any thread (the handlers make them on Dispatchers.IO), so adding one and
    // moving the pending list into flight hold the repository's lock: a change made while a sync
    // starts is neither lost with the list that sync empties nor sent twice.
    @Synchronized
    private fun addUsyncedOperation(operation: SyncableOperation, shouldNotify: Boolean, shouldAttemptSync: Boolean, token: String?) {
        unsynced.insert(operation)
        // Persisted before observers are notified, so the change is already on disk when they
        // react.
        persistUnsynced()
        if(shouldNotify) {
            notifyInsert(operation.syncable, token)
        }
        if(shouldAttemptSync) {
            cueSync(token)
        }
    }

    @Synchronized
    private fun applyChanges(operations: List<SyncableOperation>) {
        var mutable = localStorage.toMutableList()
        operations.forEach { operation ->
            if (operation is AddOperation) {
                mutable.add(operation.syncable)
            } else if (operation is ModifyOperation) {
                var match = mutable.firstOrNull { it.id == operation.id }
                if (match != null) {
                    mutable.remove(match)
                }
                mutable.add(operation.syncable)
            } else if (operation is RemoveOperation) {
                mutable.removeAll { it.id == operation.id }
            }
        }
        localStorage = mutable.toTypedArray()
        persistLocalStorage()
    }

    /**
     * Tells the sync process to begin syncing immediately.
     *
     * @param onComplete: Pass in a block to be executed upon any outcome of the sync. Completion can occur either by a success, a network failure, a
     * sync failure - it is up to your implementation to differentiate between them. [SyncableRepository] will automatically retry on connectivity
     * or conflict failures.
     */
    internal fun cueSync(token: String? = null, onComplete: (() -> Unit)? = null) {
        // Even a skipped sync invokes onComplete, so callers waiting on it are never left hanging.
        if (waitingToSync) {
            Log.i(TAG, "Skipped sync: still waiting...")
            onComplete?.invoke()
        } else if (getSyncIsUnderway()) {
            Log.i(TAG, "Skipped sync: Sync is already underway.")
            onComplete?.invoke()
        } else {
            Log.i(TAG, "Beginning sync.")
            sync { syncError ->
                if (syncError?.error != null) {
                    // onComplete is passed as null here because it is invoked once, just below,
                    // for every outcome.
                    handleSyncException(syncError.error, token, null)
                } else {
                    // Any success resets the backoff to the base interval.
                    currentRetryIntervalSeconds = syncInfo.retryIntervalSeconds
                    if(!unsynced.isEmpty()) {
                        // retry while there are still unsynced operations
                        Log.i(TAG, "Sync complete, but more to do (or offline) - waiting to sync some more...")
                        retrySyncAfterInterval(token, null)
                    } else {
                        notifyForAnyChange(getCachedSyncableValues(), token)
                    }
                }
                onComplete?.invoke()
            }
        }
    }

    fun deleteSyncableValue(syncableValue: SyncableValue, shouldNotify: Boolean = true, shouldAttemptSync: Boolean = true, token: String? = null) {
        var operation = RemoveOperation(syncableValue)
        addUsyncedOperation(operation, shouldNotify, shouldAttemptSync, token)
    }

    private suspend fun fetchAllBackendAnnotations(token: String?) = withContext(Dispatchers.IO) {
        // skip the call while the last full fetch is younger than the cache age
        if(allAnnotationFetchLastSync.addingTimeIntervalSeconds(syncInfo.cacheAgeSeconds).isInFuture) return@withContext
        // The time is stamped before fetching so that calls made during the fetch are skipped. It
        // is restored at the end if a page came back null, so the next call tries again.
        val lastCallTime = allAnnotationFetchLastSync
        allAnnotationFetchLastSync = Date()
        var currentPage = 0
        val pageSize = 100
        // Starts with every local id; each page removes the ids it returns. Ids still left at the
        // end were not on the server and get deleted locally.
        val unseen = localStorage.map { it.id }.toMutableSet()
        var response = getAnnotationPage(pageSize, currentPage, token)
        response?.let { firstResponse ->
            var next: BatchSyncableResponse? = firstResponse
            while (next != null) {
                next.items.forEach {
                    unseen.remove(it.id)
                }
                // Pages are zero-based: with maxPages 3 the loop stops after page 2. A response
                // reporting a page past the last also stops it.
                if (next.page >= next.maxPages - 1) break
                currentPage += 1
                next = getAnnotationPage(pageSize, currentPage, token)
                if (next == null) {
                    // An incomplete fetch cannot tell which values the server lacks.
                    allAnnotationFetchLastSync = lastCallTime
                    return@withContext
                }
            }
            val extraneousAnnotations = localStorage.filter { it: SyncableValue -> unseen.contains(it.id) }
            var affectedSecondaryIds: MutableSet<String> = mutableSetOf()
            extraneousAnnotations.forEach {
                it.secondaryId?.let { secondaryId -> affectedSecondaryIds.add(secondaryId) }
                // Queues a RemoveOperation and cues a sync, but notifies nothing itself; observers
                // are told once per affected secondaryId below.
                deleteSyncableValue(it, false, true)
            }
            affectedSecondaryIds.forEach {
                notify(it, getCachedSyncableValues(it), token)
            }
            if(affectedSecondaryIds.isNotEmpty()) {
                notifyForAnyChange(getCachedSyncableValues(), token)
            }
        } ?: run {
            allAnnotationFetchLastSync = lastCallTime
        }
    }

    private fun filterObsoleteChanges(operations: Array<SyncableOperation>): Array<SyncableOperation> {
        val filtered = mutableListOf<SyncableOperation>()
        operations.forEach { operation ->
            if (operation is AddOperation) {
                filtered.add(operation)
            } else if (operation is ModifyOperation) {
                val matching = localStorage.firstOrNull { it.id == operation.id && it.secondaryId == operation.secondaryId }
                if (matching != null) {
                    if (matching.modificationDate < operation.syncable.modificationDate) {
                        filtered.add(operation)
                    }
                }
            } else if (operation is RemoveOperation) {
                if (localStorage.any { it.id == operation.id && it.secondaryId == operation.secondaryId }) {
                    filtered.add(operation)
                }
            }
        }
        return filtered.toTypedArray()
    }

    suspend fun getAllSyncableValues(awaitServerResponse: Boolean = false, token: String? = null): List<SyncableValue> {
        if(awaitServerResponse) {
            fetchAllBackendAnnotations(token)
        } else {
            coroutineScope.launch(Dispatchers.IO) {
                fetchAllBackendAnnotations(token)
            }
        }
        return getCachedSyncableValues()
    }

    private suspend fun getAnnotationPage(pageSize: Int, page: Int, token: String?): BatchSyncableResponse? {
        client?.let {
            // Each page is stored and its observers notified as soon as it arrives, not after the
            // last page.
            var response = it.getAllSyncableValues(pageSize, page) ?: return null
            updateStorage(response.items, token)
            return response
        } ?: run {
            return null
        }
    }

    private fun getSyncIsUnderway(): Boolean {
        // Counts as underway only while the in-flight file holds more than two bytes. A missing or
        // near-empty file, such as one holding an empty list, means no sync is running.
        return (inFlightFile.exists() && inFlightFile.length() > 2)
    }

    /**
     * Return and begin a fetch of A [SyncableValue] with [id]. Unless [awaitServerResponse] is true, this call returns
     * the cached value right away while the fetch runs in the background.
     *
     * @param awaitServerResponse set to true to only return cached values following the upstream fetch.
     */
    suspend fun getSyncableValue(id: String, awaitServerResponse: Boolean = false, token: String? = null): SyncableValue? {
        if(awaitServerResponse) {
            fetchAndPersist(listOf(id), token)
        } else {
            coroutineScope.launch(Dispatchers.IO) {
                fetchAndPersist(listOf(id), token)
            }
        }
        return getCachedSyncableValue(id)
    }

    private suspend fun fetchAndPersist(ids: List<String>, token: String?): Unit = withContext(Dispatchers.IO) {
        try {
            client?.getSyncableValues(ids)?.let {
                synchronized(this@SyncableRepository) {
                var mutable: MutableList<SyncableValue> = localStorage.toMutableList()
                it.forEach { syncable ->
                    val match = mutable.firstOrNull { it.id == syncable.id }
                    if (match != null) {
                        mutable.remove(match)
                    }
                    mutable.add(syncable)
                }
                localStorage = mutable.toTypedArray()
                persistLocalStorage()
                }
                var allValues = getCachedSyncableValues()
                notifyForAnyChange(allValues, token)
            }
        } catch(exception: Exception) {
            Log.e(TAG, exception.localizedMessage, exception)
        }
    }

    /**
     * Return and begin a fetch of SyncableValues matching [secondaryId]. Unless [awaitServerResponse] is true, this call returns
     * the cached values right away while the fetch runs in the background. The fetch is skipped while the last fetch for
     * [secondaryId] is younger than the cache age of the [SyncInfo], thus preventing needless network calls.
     *
     * @param awaitServerResponse set to true to only return cached values following the upstream fetch.
     */
    suspend fun getSyncableValuesWithSecondaryId(secondaryId: String, awaitServerResponse: Boolean = false, token: String? = null): List<SyncableValue> {
        if(awaitServerResponse) {
            fetchAndPersist(secondaryId, token)
        } else {
            coroutineScope.launch(Dispatchers.IO) {
                fetchAndPersist(secondaryId, token)
            }
        }
        return getCachedSyncableValues(secondaryId)
    }

    private suspend fun fetchAndPersist(secondaryId: String, token: String?) = withContext(Dispatchers.IO) {
        val maxCacheAge = backendFetchCache[secondaryId]
        // backendFetchCache holds the time after which a fetch for that secondaryId is allowed
        // again. It is set only after a non-null response, so failed fetches are retried on the
        // next call.
        if(maxCacheAge == null || maxCacheAge.hasPassed) {
            try {
                client?.getSyncableValues(secondaryId)?.let {
                    synchronized(this@SyncableRepository) {
                    var mutable: MutableList<SyncableValue> = localStorage.toMutableList()
                    it.forEach { syncable ->
                        val match = mutable.firstOrNull { it.id == syncable.id }
                        if (match != null) {
                            mutable.remove(match)
                        }
                        mutable.add(syncable)
                    }
                    backendFetchCache[secondaryId] = Date().addingTimeIntervalSeconds(syncInfo.cacheAgeSeconds)
                    localStorage = mutable.toTypedArray()
                    persistLocalStorage()
                    }
                    notify(secondaryId, getCachedSyncableValues(secondaryId), token)
                    var allValues = getCachedSyncableValues()
                    notifyForAnyChange(allValues, token)
                }
            } catch(exception: Exception) {
                Log.e(TAG, exception.localizedMessage, exception)
            }
        }
    }

    private fun handleSyncException(syncException: Exception, token: String?, onComplete: (() -> Unit)?) {
        if (syncException.isConnectivityError() || syncException.isServerConflictError()) {
            // retry if it's a conflict or networking failure
            currentRetryIntervalSeconds = currentRetryIntervalSeconds.pow(syncInfo.retryExponent)
            retrySyncAfterInterval(token, onComplete)
        } else {
            Log.e(TAG, "Failed to sync with error: ${syncException.localizedMessage}", syncException)
        }
    }

    /**
     * Sets local storage to [newSyncables] matching the [secondaryId], and redistributes any changes to observers.
     */
    fun insert(newSyncables: List<SyncableValue>, secondaryId: String?, token: String? = null) {
        // The reference is the cached view with pending operations applied. A null secondaryId
        // compares against every value, so anything missing from newSyncables is queued for
        // removal.
        update(newSyncables, getCachedSyncableValues(secondaryId), token)
    }

    /**
     * Directly set [newSyncables] to the repository.
     */
    fun setSyncableValues(newSyncables: List<SyncableValue>, token: String? = null) {
        updateStorage(newSyncables, token)
    }

    /**
     * Queue the operations that turn [referenceSyncables] into [newSyncables], and redistribute any changes to observers.
     */
    private fun update(newSyncables: List<SyncableValue>, referenceSyncables: List<SyncableValue>, token: String?) {
        val addedSyncables = mutableListOf<SyncableValue>()
        val modifiedSyncables = mutableListOf<SyncableValue>()
        // Values are matched by id. An existing id whose value differs by equality counts as
        // modified.
        newSyncables.forEach { item ->
            val referenceItem = referenceSyncables.firstOrNull { it.id == item.id }
            if (referenceItem == null) {
                addedSyncables.add(item)
            } else if (referenceItem != item) {
                modifiedSyncables.add(item)
            }
        }
        val removedSyncables: List<SyncableValue> = referenceSyncables.filter { reference ->
            newSyncables.none { it.id == reference.id }
        }
        // Operations are queued without notifying or syncing. Observers then hear once per
        // distinct secondaryId, followed by a single sync.
        addedSyncables.forEach {
            addSyncableValue(it, shouldNotify = false, shouldAttemptSync = false)
        }
        modifiedSyncables.forEach {
            updateSyncableValue(it, shouldNotify = false, shouldAttemptSync = false)
        }
        removedSyncables.forEach {
            deleteSyncableValue(it, shouldNotify = false, shouldAttemptSync = false)
        }
        var result = (addedSyncables.mapNotNull { it.secondaryId } + modifiedSyncables.mapNotNull { it.secondaryId }) + removedSyncables.mapNotNull { it.secondaryId }
        result.toSet().forEach {
            notify(it, getCachedSyncableValues(it), token)
        }
        cueSync(token)
    }

    @Synchronized
    private fun updateStorage(withSyncables: List<SyncableValue>, token: String?) {
        val grouped = mutableMapOf<String, MutableList<SyncableValue>>()
        // Only values with a secondaryId are stored; values without one are ignored here.
        withSyncables.forEach { syncable ->
            syncable.secondaryId?.let {
                if (grouped.containsKey(it)) {
                    grouped[it]?.add(syncable)
                } else {
                    grouped[it] = mutableListOf(syncable)
                }
            }
        }
        var changeOccurred = false
        grouped.forEach {
            val cachedChanges = localStorage.filter { local ->
                local.secondaryId == it.key
            }
            val toClear = it.value.map { it.id }.toTypedArray()
            // Any local value with an incoming id is dropped, even one under another secondaryId,
            // and the incoming values are appended.
            var withoutOverwritten = localStorage.filter { !toClear.contains(it.id) }
            localStorage = withoutOverwritten.toTypedArray() + it.value
            val updatedChanges = localStorage.filter { local ->
                local.secondaryId == it.key
            }
            if(cachedChanges != updatedChanges) {
                changeOccurred = true
                notify(it.key, getCachedSyncableValues(it.key), token)
            }
        }
        persistLocalStorage()
        if(changeOccurred) {
            // Observers receive the whole cache with pending operations applied.
            notifyForAnyChange(getCachedSyncableValues(), token)
        }
    }

    /**
     * Update a [SyncableValue], (optionally) persist, and notify observers.
     *
     * Note that repository will persist local changes, as well as sync shortly after hearing of
     * them (if [shouldAttemptSync] is true). Also you may pass a `shouldNotify` to this method, for the purpose of,
     * if many insert (or update/delete) operations are END-USER-INITIATED (thus led to a UIUpdate for which you must prevent
     * multiple data flow from the observer to you), you can avoid further notification from this one (and have to update
     * any necessary UI-related actions manually). You may also define a [token] to ride along the propagation via
     * a `notify` call.
     *
     * @param syncableValue: The item being updated
     * @param shouldNotify: whether the observers should be notified right then, or you'll perform some other means of notifying them, through their UI pipeline
     * @param shouldAttemptSync: Whether to attempt syncing right then & there. Normally, this would be true, but can also be used in time of failures
     * @param token: an optional value you can pass along to pinpoint your insert call later, in your `notify` method.
     */
    fun updateSyncableValue(syncableValue: SyncableValue, shouldNotify: Boolean = true, shouldAttemptSync: Boolean = true, token: String? = null) {
        val operation = ModifyOperation(syncableValue)
        addUsyncedOperation(operation, shouldNotify, shouldAttemptSync, token)
    }

    /**
     * Clears all pending changes and the local cache.
     */
    fun clear() {
        localStorage = arrayOf()
        persistLocalStorage()
        inFlight = SyncableOperationList()
        // Emptying the in-flight file also makes getSyncIsUnderway report false.
        persistInFlight()
        unsynced = SyncableOperationList()
        persistUnsynced()
    }

    /**
     * Returns local, cached value of the SyncableValue matching [id].
     */
    fun getCachedSyncableValue(id: String): SyncableValue? {
        return getCachedSyncableValues().firstOrNull { it.id == id }
    }

    /**
     * Returns all cached values of SyncableValues matching [secondaryId].
     */
    fun getCachedSyncableValues(secondaryId: String? = null): List<SyncableValue> {
        if (secondaryId != null) {
            val selection = localStorage.filter {
                it.secondaryId == secondaryId
            }
            val filteredInFlight = inFlight.operationsForSecondaryId(secondaryId)
            val filteredUnsynced = unsynced.operationsForSecondaryId(secondaryId)
            // In-flight operations are applied before unsynced ones, so the newer, unsynced change
            // wins for the same id.
            return selection.applying(filteredInFlight).applying(filteredUnsynced)
        }
        // cached values with the in-flight and unsynced operations applied on top
        return localStorage.toList().applying(inFlight.operations.toList()).applying(unsynced.operations.toList())
    }

    /**
     * Persists the contents of localStorage to the cache file.
     */
    private fun persistLocalStorage() {
        cacheFile.persist(localStorage)
    }

    /**
     * Persists the unsynced operations list to its file.
     */
    private fun persistUnsynced() {
        persistOperationList(unsynced, unsyncedFile)
    }

    /**
     * Persists the inFlight operations list to its file.
     */
    private fun persistInFlight() {
        persistOperationList(inFlight, inFlightFile)
    }

    private fun retrySyncAfterInterval(token: String?, onComplete: (() -> Unit)?) {
        // Set before posting so that cueSync calls made while the timer is pending are skipped.
        waitingToSync = true
        Log.i(TAG, "retrying in ${currentRetryIntervalSeconds} seconds")
        Handler(Looper.getMainLooper()).postDelayed({
            // Cleared before calling cueSync, otherwise that call would be skipped by its own
            // waitingToSync check.
            waitingToSync = false
            cueSync(token, onComplete)
        }, currentRetryIntervalSeconds.toMillis())
    }

    /**
     * Replaces conflicting in-flight operations with the backend's values, and removes locally
     * what the backend no longer has.
     */
    private suspend fun resolveConflicts() {
        // Ids of the in-flight modifies and removes the backend rejected. Without a client, or on
        // a null result, inFlight is left untouched.
        val conflicts = inFlight.operations.filter { it is ModifyOperation || it is RemoveOperation}.map { it.id  }
        val resolved = client?.getSyncableValues(conflicts) ?: return
        // Ids the backend did not return are treated as deleted there. They are removed from local
        // storage now and queued as removals.
        val notResolved = conflicts.toSet().subtract(resolved.map { it.id })
        val unresolved = inFlight.operations.filter { it.id in notResolved }
        val destructionResolvers: List<SyncableOperation> = unresolved.map { RemoveOperation(it.syncable) }
        applyChanges(destructionResolvers)
        inFlight.merge(destructionResolvers.toTypedArray())

        // Backend values replace the local modifications, so the requeued operations match the
        // server.
        val modificationResolvers: List<SyncableOperation> = resolved.map {  ModifyOperation(it) }
        inFlight.merge(modificationResolvers.toTypedArray())
        persistInFlight()
    }

    /**
     * Sends locally stored changed SyncableValues to the backend.
     *
     * The changes to send are moved from the unsynced list into the in-flight list first, so changes made
     * meanwhile are not mixed into the ones being sent. If a sync is already underway, [onComplete] gets
     * an error right away.
     */
    @Synchronized
    internal fun sync(onComplete: (UpdateResponse?) -> Unit) {
        if(getSyncIsUnderway()) onComplete(UpdateResponse(0, SyncError.SYNC_UNDERWAY_ERROR))
        else if(client?.isOnline() == true) {
            val toSync = filterObsoleteChanges(unsynced.operations)
            inFlight = SyncableOperationList(toSync)
            // Same ordering as in init: in-flight is written before unsynced is emptied, so an
            // interruption here keeps the operations in at least one file.
            persistInFlight()
            // pop from unsynced so new changes don't get merged into changes we're about to send to the backend.
            unsynced = SyncableOperationList()
            persistUnsynced()
            // Every operation was filtered as obsolete, so the sync completes with no error and no
            // network call.
            if (inFlight.isEmpty()) {
                onComplete(null)
            } else {
                coroutineScope.launch {
                    try {
                        var response = client?.sendUpdates(inFlight.operations.asList())
                        if(response?.error == null) {
                            applyChanges(inFlight.operations.asList())
                        } else {
                            // On a 409, resolveConflicts rewrites inFlight first. The merge below
                            // therefore requeues the backend's values and removals in place of the
                            // rejected local ones.
                            if(response?.error is HttpException && (response.error as HttpException).responseCode == 409) {
                                Log.d(TAG, "conflict detected")
                                resolveConflicts()
                            }
                            // put the operations back so they are sent again
                            synchronized(this@SyncableRepository) {
                                unsynced.merge(inFlight.operations)
                                persistUnsynced()
                            }
                        }
                        // Cleared on both success and error responses; after an error the
                        // operations are already back in unsynced.
                        synchronized(this@SyncableRepository) {
                            inFlight = SyncableOperationList()
                            persistInFlight()
                        }
                        onComplete(response)
                    } catch (e: Exception) {
                        // As after an error response: the operations go back to unsynced, so a
                        // thrown call neither loses them nor leaves the sync marked underway.
                        synchronized(this@SyncableRepository) {
                            unsynced.merge(inFlight.operations)
                            persistUnsynced()
                            inFlight = SyncableOperationList()
                            persistInFlight()
                        }
                        onComplete(UpdateResponse(0, e))
                    }
                }
            }
        } else {
            // Offline is reported as an error, so cueSync hands it to handleSyncException rather
            // than treating it as success.
            onComplete(UpdateResponse(9998, HttpException.offline))
        }
    }
}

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
