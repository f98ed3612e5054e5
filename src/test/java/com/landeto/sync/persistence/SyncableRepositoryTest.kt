/*
 * Drives SyncableRepository against FakeSyncClient in temporary folders and checks the cache, the
 * queued-operation files and what reached the client. Queued operations are read straight from
 * their files: UNSYNCED_FILE_NAME holds those waiting to be sent and IN_FLIGHT_FILE_NAME those
 * being sent, so an empty in-flight file marks a finished sync. The repository syncs on its own
 * threads and schedules retries on the main looper, so tests poll with waitUntil and move
 * Robolectric's clock with advanceMainClock.
 */
package com.landeto.sync.persistence

import com.landeto.sync.client.BatchSyncableResponse
import com.landeto.sync.client.HttpException
import com.landeto.sync.client.SyncClient
import com.landeto.sync.persistence.file.SyncableOperationFile
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Offline-first sync: local changes are queued (merged by the operation list's rules) in files
 * that outlive the repository, sent when the client is online, and failures take the retry and
 * conflict paths.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SyncableRepositoryTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A fixed base time in milliseconds; the dates below are offsets from it.
     */
    private val t = 1_700_000_000_000L

    /**
     * A file that is missing or empty reads as no operations.
     */
    private fun operations(dir: File, name: String) =
        SyncableOperationFile(dir.path, name).contents?.toList() ?: emptyList()

    /**
     * This looks only at the in-flight file; tests check the unsynced file separately.
     */
    private fun syncDone(dir: File) = operations(dir, SyncableRepository.IN_FLIGHT_FILE_NAME).isEmpty()

    /**
     * Sorting by id keeps the assertions independent of cache order; the default null secondaryId
     * is used below to list every cached value.
     */
    private fun cached(repository: SyncableRepository, secondaryId: String? = null) =
        repository.getCachedSyncableValues(secondaryId).map { it.id to it.getDataCopy().toString() }.sortedBy { it.first }

    @Test
    fun offlineChangesAreMergedKeptOverARestartAndSyncedWhenOnline() {
        val dir = folder.newFolder("annotations")
        val client = FakeSyncClient().apply { online = false }
        val repository = SyncableRepository(dir.toURI(), client, SyncInfo(), shouldAttemptSync = false)

        repository.addSyncableValue(value("a", "s1", "first", t))
        repository.addSyncableValue(value("b", "s1", "short-lived", t))
        repository.updateSyncableValue(value("a", "s1", "edited", t + 1000))
        repository.deleteSyncableValue(value("b", "s1", "short-lived", t))

        // The cache takes every change at once, even offline: b is gone and a holds its edit.
        assertEquals(listOf("a" to "edited"), cached(repository, "s1"))
        val queued = operations(dir, SyncableRepository.UNSYNCED_FILE_NAME)
        // Four changes collapse into one queued add carrying the edited data, by the operation
        // list's merge rules.
        assertEquals(1, queued.size)
        assertTrue(queued[0] is AddOperation)
        assertEquals("edited", queued[0].syncable.getDataCopy().toString())
        assertTrue(client.sentBatches.isEmpty())

        client.online = true
        // A new repository over the same folder reads the queued add from its file; without
        // shouldAttemptSync = false it sends that add on its own.
        val restarted = SyncableRepository(dir.toURI(), client, SyncInfo())
        waitUntil("the queued add to reach the server") { client.values.containsKey("a") && syncDone(dir) }
        assertTrue(operations(dir, SyncableRepository.UNSYNCED_FILE_NAME).isEmpty())

        client.values["c"] = value("c", "s1", "from another device", t)
        // awaitServerResponse makes the call wait for the server's answer, so c is cached once it
        // returns.
        runBlocking { restarted.getSyncableValuesWithSecondaryId("s1", awaitServerResponse = true) }
        assertEquals(listOf("a" to "edited", "c" to "from another device"), cached(restarted, "s1"))
    }

    @Test
    fun aConflictTakesTheServersValuesAndDropsWhatTheServerNoLongerHas() {
        val dir = folder.newFolder("conflict")
        // b was deleted on another device, a changed there after our edit.
        val client = FakeSyncClient(value("a", "s1", "server", t + 10_000))
        val repository = SyncableRepository(dir.toURI(), client, SyncInfo(2.0, 2.0), shouldAttemptSync = false)
        repository.setSyncableValues(listOf(value("a", "s1", "old", t), value("b", "s1", "old", t)))
        // The first sendUpdates answers with a conflict.
        client.failures.add(HttpException(HttpException.CONFLICT))

        // a's edit is only queued; b's update then sends both in the first batch.
        repository.updateSyncableValue(value("a", "s1", "mine", t + 5000), shouldAttemptSync = false)
        repository.updateSyncableValue(value("b", "s1", "mine", t + 5000))
        waitUntil("the conflict to be resolved") { client.sentBatches.size == 1 && retryScheduled() }
        // On conflict, the cache takes the server's values: a becomes the server's value, and b,
        // which the server lacks, is dropped.
        assertEquals(listOf("a" to "server"), cached(repository, "s1"))

        // The retry is due 4 s later, and advancing the main clock runs it.
        advanceMainClock(4000)
        waitUntil("the retry") { client.sentBatches.size == 2 && syncDone(dir) }
        // The retry resends a as a modify carrying the server's data, and sends nothing for b.
        val resent = client.sentBatches[1]
        assertEquals(1, resent.size)
        assertTrue(resent[0] is ModifyOperation)
        assertEquals("server", resent[0].syncable.getDataCopy().toString())
        assertEquals(listOf("a" to "server"), cached(repository))
    }

    @Test
    fun connectivityFailuresAreRetriedWithGrowingBackoff() {
        val dir = folder.newFolder("backoff")
        val client = FakeSyncClient()
        client.failures.add(HttpException(408))
        client.failures.add(HttpException(408))
        val repository = SyncableRepository(dir.toURI(), client, SyncInfo(2.0, 2.0), shouldAttemptSync = false)

        repository.addSyncableValue(value("a", "s1", "note", t))
        waitUntil("the first failure") { client.sentBatches.size == 1 && retryScheduled() }
        // Just short of 4 s, no retry has run; the sleep gives the sync threads time to send if
        // one had started.
        advanceMainClock(3900)
        Thread.sleep(200)
        assertEquals(1, client.sentBatches.size)
        // The last 100 ms reaches 4 s, so the first retry fires.
        advanceMainClock(100)
        // 2 s to the power 2: the first retry comes after 4 s, the next after 16 s.
        waitUntil("the first retry") { client.sentBatches.size == 2 && retryScheduled() }
        // The next retry is due 16 s after the first; at 15 s nothing has been sent.
        advanceMainClock(15_000)
        Thread.sleep(200)
        assertEquals(2, client.sentBatches.size)
        advanceMainClock(1000)
        waitUntil("the second retry") { client.values.containsKey("a") && syncDone(dir) }
        // Two failed sends and the successful one make three batches.
        assertEquals(3, client.sentBatches.size)
    }

    @Test
    fun anotherFailureKeepsTheOperationsQueuedWithoutRetryUntilTheNextChange() {
        val dir = folder.newFolder("failure")
        val client = FakeSyncClient()
        // Unlike the 408s above, a 500 schedules no retry.
        client.failures.add(HttpException(500))
        val repository = SyncableRepository(dir.toURI(), client, SyncInfo(2.0, 2.0), shouldAttemptSync = false)

        repository.addSyncableValue(value("a", "s1", "note", t))
        waitUntil("the failure") {
            // After the failure, the add leaves the in-flight file and is back in the unsynced
            // file.
            client.sentBatches.size == 1 && syncDone(dir) && operations(dir, SyncableRepository.UNSYNCED_FILE_NAME).size == 1
        }
        // Ten minutes pass without a resend.
        advanceMainClock(600_000)
        Thread.sleep(200)
        assertEquals(1, client.sentBatches.size)

        repository.addSyncableValue(value("b", "s1", "another", t))
        // The next change sends the still-queued a together with the new b.
        waitUntil("the next sync") { client.values.keys == setOf("a", "b") && syncDone(dir) }
        assertEquals(setOf("a", "b"), client.sentBatches[1].map { it.id }.toSet())
    }

    @Test
    fun aFullFetchWhoseLaterPageFailsDeletesNothing() {
        val dir = folder.newFolder("pages")
        val server = FakeSyncClient(value("a", "s1", "on page 1", t), value("b", "s1", "on page 2", t))
        // Two pages: the first answers, the second fails.
        val client = object : SyncClient by server {
            override suspend fun getAllSyncableValues(pageSize: Int, page: Int) =
                if (page == 0) BatchSyncableResponse(2, 2, 0, 1, listOf(server.values.getValue("a"))) else null
        }
        val repository = SyncableRepository(dir.toURI(), client, SyncInfo(), shouldAttemptSync = false)
        repository.setSyncableValues(server.values.values.toList())

        runBlocking { repository.getAllSyncableValues(awaitServerResponse = true) }
        // Because page 1 failed, b stays cached although the fetched pages lacked it, and no
        // removal is queued.
        assertEquals(listOf("a" to "on page 1", "b" to "on page 2"), cached(repository))
        assertTrue(operations(dir, SyncableRepository.UNSYNCED_FILE_NAME).isEmpty())
    }
}
