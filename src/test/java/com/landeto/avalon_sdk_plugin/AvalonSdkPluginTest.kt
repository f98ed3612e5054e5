/*
 * Calls the assignments plugin's methods the way the Flutter side does: through a DartSide wrapped
 * around the Flutter engine of a MainActivity built by Robolectric. Each test installs the test
 * key store, then builds the activity. stop() stops any sync server, destroys the activity and
 * clears DataSourceDownloadInfoStore, so no download info carries over between tests. The tests
 * cover key registration, chunk index lookup, chapter downloads answered by local folders, the
 * assessment status of a state file, and syncing several assignments with a StateSyncServer.
 */
package com.landeto.avalon_sdk_plugin

import android.os.Looper
import com.landeto.avalonSdk.models.spkgv6.Chunk
import com.landeto.ePubReader.android.models.EPubDataSource
import com.landeto.statesync.StateSyncServer
import com.mh.readanywhere.DartSide
import com.mh.readanywhere.DartSide.Reply
import com.mh.readanywhere.JvmAndroidKeyStore
import com.mh.readanywhere.MainActivity
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The assignments plugin's methods, called on "avalon_channel" of the app's MainActivity as the
 * app's Dart side calls them.
 */
// The Flutter app runs on a plain Application (Flutter's), not the native shell's ReaderApplication.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AvalonSdkPluginTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Built before each test and destroyed after it.
     */
    private lateinit var app: ActivityController<MainActivity>
    private lateinit var dart: DartSide
    /**
     * Set only by the sync test, so stop() can shut it down.
     */
    private var server: StateSyncServer? = null

    @Before
    fun start() {
        // Installed before the activity is built.
        JvmAndroidKeyStore.install()
        app = Robolectric.buildActivity(MainActivity::class.java).setup()
        dart = DartSide(app.get().flutterEngine)
    }

    @After
    fun stop() {
        server?.stop()
        app.destroy()
        // A static store, so it must be emptied by hand between tests.
        DataSourceDownloadInfoStore.clear()
    }

    /**
     * wait is passed through to DartSide.call; the sync test sets it so the reply is awaited.
     */
    private fun avalon(method: String, arguments: Any? = null, wait: Boolean = false) =
        dart.call("avalon_channel", method, arguments, wait)

    @Test
    fun registerKeyInfoKeepsTheKeyForItsPublishAndRefusesAMalformedOne() {
        val keyInfo = """{"key":{"type":"AES","data":[9,8,7]},"iv":{"type":"IV","data":[6]}}"""
        assertEquals(Reply("success", true), avalon("register_key_info", mapOf("publishId" to "pub-1", "keyInfo" to keyInfo)))
        // The key is stored under its publishId and read back with the same bytes.
        assertArrayEquals(byteArrayOf(9, 8, 7), PublishKeyHandler.retrieveKeyInfo("pub-1")!!.key.data)

        // The key info is not valid JSON, so an error code comes back and nothing is stored for
        // pub-2.
        assertEquals(Reply("error", "REGISTER_KEY_INFO_FAIL"),
            avalon("register_key_info", mapOf("publishId" to "pub-2", "keyInfo" to "{key: [1, 2")))
        assertNull(PublishKeyHandler.retrieveKeyInfo("pub-2"))
    }

    @Test
    fun getAssignmentChunkIndexIsTheChunkHoldingTheFirstObjectivesContent() {
        // Chunks start at spine items 0, 4 and 9; the objectives' content starts at spine item 6.
        val pkg = """{"id":"a-1","assignmentMode":"newMaterial","assets":[],"bookless":false,"ignoreSpelling":false,
            "learningObjectives":[
              {"name":"Two","id":2,"assessmentItems":[],"selectedContent":[{"id":"s-2","location":"epubcfi(/6/20[c9]!/4/2)"}]},
              {"name":"One","id":1,"assessmentItems":[],"selectedContent":[{"id":"s-1","location":"epubcfi(/6/14[c6]!/4/2)"}]}],
            "publish":{"publishID":"pub-1","searchMetadataURL":"","coverImageURL":"","chunks":[
              {"downloadURL":"u0","title":"Part 1","cfi":"epubcfi(/6/2[c0])"},
              {"downloadURL":"u1","title":"Part 2","cfi":"epubcfi(/6/10[c4])"},
              {"downloadURL":"u2","title":"Part 3","cfi":"epubcfi(/6/20[c9])"}]}}"""
        // The result is the last chunk starting at or before the earliest content: chunk 1 starts
        // at /6/10, at or before /6/14, while chunk 2 starts after it.
        assertEquals(Reply("success", 1), avalon("get_assignment_chunk_index", listOf(pkg)))
        // A true/false answer given as a JSON boolean is read as launch_assignment reads it; JSON
        // that can't be read gives 0.
        val trueFalse = """"assessmentItems":[{"id":"tf","type":"TRUE_FALSE","assets":[],"data":{"prompt":"p","answer":true}}]"""
        // The true/false item goes into the first objective; the index is unchanged.
        assertEquals(Reply("success", 1), avalon("get_assignment_chunk_index", listOf(pkg.replaceFirst("\"assessmentItems\":[]", trueFalse))))
        // Unreadable JSON gives index 0 rather than an error reply.
        assertEquals(Reply("success", 0), avalon("get_assignment_chunk_index", listOf("{\"id\": ")))
    }

    @Test
    fun chapterProgressFromDartReachesTheDownloadingDataSource() {
        val media = folder.newFolder("assignment")
        val given = folder.newFolder("given").apply {
            File(this, "chapter.xhtml").writeText("<html/>")
            File(this, "style.css").writeText("p {}")
        }
        // Requests for the chunk's URL are answered from the "given" folder, and mediaPath is
        // where the download is expanded.
        dart = DartSide(app.get().flutterEngine, mapOf("https://cdn.test/a1.zip" to given)).apply { mediaPath = media }
        // A data source for chunk 1, expanding into media/1.
        val source = AssignmentDataSourceCollection.DownloadedableDataSource(
            File(media, "1"), Chunk("https://cdn.test/a1.zip", "One", "epubcfi(/6/2)"), "pub-1", 1)
        var expanded: File? = null
        source.beginTransaction(object : EPubDataSource.FetchCallbacks {
            override fun onSuccess(expandedDirectory: File?) { expanded = expandedDirectory }
            override fun onFailure(error: Error) {}
        })
        // Starting the transaction asks the Dart side for the chapter.
        assertEquals("fetch_epub_chapter", dart.received.last().second)
        // Running the queued main-thread work delivers the download progress.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(100, source.downloadProgress)
        // Two more seconds of main-looper time let the expansion finish and call onSuccess.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(File(media, "1"), expanded)
    }

    @Test
    fun getCurrentAssessmentStatusGivesTheEnginesStateAndProgress() {
        val state = folder.newFile("state.json").apply { writeText(STATE) }
        // One correct of lo-1's two items gives 0.5, and lo-2 has 0; their mean is 0.25.
        assertEquals(Reply("success", mapOf("state" to "IN_PROGRESS", "progress" to 0.25)),
            avalon("get_current_assessment_status", listOf(state.path + "/")))
    }

    @Test
    fun syncAssignmentProgressSyncsEachAssignmentWithTheServer() {
        // Kept in the field so that stop() shuts the server down if an assertion fails.
        val server = StateSyncServer.fromSettings().also { server = it }
        server.start()
        val assignments = listOf("t-1", "t-2").map { token ->
            server.seed(token, STATE)
            // Each local file has an answer to q-3 still pending.
            val state = folder.newFile("$token.json").apply { writeText(STATE_WITH_AN_ANSWER_TO_SEND) }
            mapOf("progressSyncURL" to server.url, "assignmentToken" to token, "userId" to "user-1",
                "dueDate" to "2030-01-01T00:00:00.000Z", "statePath" to state.path, "publishId" to "pub-1")
        }
        val json = org.json.JSONArray(assignments).toString()

        assertEquals(Reply("success", true), avalon("sync_assignment_progress", listOf(json), wait = true))
        for (token in listOf("t-1", "t-2")) {
            // The server's latest snapshot holds the sent event, and 2 answers: the seeded q-1 and
            // the synced q-3.
            val kept = server.snapshot(server.latestSynchronizationId(token))
            assertEquals("answered", kept.events[0].asJsonObject["type"].asString)
            assertEquals(2, kept.state.getAsJsonArray("answers").size())
        }
        // After the sync the local file has no pending events.
        assertEquals(0, JSONObject(File(folder.root, "t-1.json").readText()).getJSONArray("events").length())

        // The server down: the pending answer can't be sent.
        server.stop()
        // Puts the pending answer back so there is something to send.
        File(folder.root, "t-1.json").writeText(STATE_WITH_AN_ANSWER_TO_SEND)
        // The call itself succeeds, and its value false reports that the sync did not.
        assertEquals(Reply("success", false), avalon("sync_assignment_progress", listOf(json), wait = true))
    }

    private companion object {
        /** Two objectives of two items each; one item answered right. */
        const val STATE = """{"learningObjectives":[{"id":"lo-1","assessmentItemIds":["q-1","q-2"]},
            {"id":"lo-2","assessmentItemIds":["q-3","q-4"]}],
            "answers":[{"assessmentItemId":"q-1","learningObjectiveId":"lo-1","correctness":1}]}"""

        /**
         * The same objectives with no answers yet, and one right answer to q-3 waiting to be sent.
         */
        const val STATE_WITH_AN_ANSWER_TO_SEND = """{"learningObjectives":[{"id":"lo-1","assessmentItemIds":["q-1","q-2"]},
            {"id":"lo-2","assessmentItemIds":["q-3","q-4"]}],
            "events":[{"type":"answered","entity":{"question":{"questionExternalId":"q-3","learningObjectiveId":"lo-2"},
            "responseCorrectness":1}}]}"""
    }
}
