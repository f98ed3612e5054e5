package com.mh.readanywhere

import android.os.Looper
import com.landeto.ePubReader.android.models.EPubDataSource
import com.landeto.epubreader.ChunkDataSource
import com.landeto.epubreader.models.Chunk
import com.landeto.statesync.StateSyncServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * The Flutter app, its Dart side played by [DartSide]: MainActivity starts under Robolectric (its
 * plugins attach to the engine stand-in), the Dart side's method calls go out on the channels and
 * what comes back is printed; the calls the native side makes to Dart are answered and printed.
 *
 * Run: mvn -o -q -B test -Dtest=DartSideExample -Dsurefire.failIfNoSpecifiedTests=false
 */
// The Flutter app runs on a plain Application (Flutter's), not the native shell's ReaderApplication.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DartSideExample {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun run() {
        JvmAndroidKeyStore.install()
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dart = DartSide(app.get().flutterEngine)
        fun show(channel: String, method: String, arguments: Any? = null, wait: Boolean = false) =
            println("Dart -> $channel $method: ${dart.call(channel, method, arguments, wait) ?: "(no answer)"}")

        val keyInfo = """{"key":{"type":"AES","data":[1,2,3]},"iv":{"type":"IV","data":[4]}}"""
        for (channel in listOf("avalon_channel", "epub_channel")) {
            show(channel, "getPlatformVersion")
            show(channel, "register_key_info", mapOf("publishId" to "pub-1", "keyInfo" to keyInfo))
            show(channel, "no_such_method")
        }
        show("avalon_channel", "close_assignment")
        show("epub_channel", "close_epub_reader")

        val state = folder.newFile("state.json")
        state.writeText("""{"learningObjectives":[{"id":"lo-1","assessmentItemIds":["q-1","q-2"]}],
            "events":[{"type":"answered","entity":{"question":{"questionExternalId":"q-1","learningObjectiveId":"lo-1"},"responseCorrectness":1}}]}""")
        show("avalon_channel", "get_current_assessment_status", listOf(state.path))
        val server = StateSyncServer.fromSettings()
        server.start()
        server.seed("token-1", """{"learningObjectives":[{"id":"lo-1","assessmentItemIds":["q-1","q-2"]}]}""")
        show("avalon_channel", "sync_assignment_progress", listOf("""[{"progressSyncURL":"${server.url}","assignmentToken":"token-1",
            "userId":"user-1","dueDate":"2030-01-01T00:00:00.000Z","statePath":"${state.path}","publishId":"pub-1"}]"""), wait = true)
        server.stop()
        show("avalon_channel", "get_current_assessment_status", listOf(state.path))

        // The reader fetches a chapter: Dart "downloads" it from the files it was given, then reports.
        val given = folder.newFolder("given")
        File(given, "chapter.xhtml").writeText("<html/>")
        File(given, "style.css").writeText("p {}")
        val chapters = DartSide(app.get().flutterEngine, mapOf("https://cdn.test/ch1.zip" to given))
        chapters.mediaPath = folder.newFolder("book")
        ChunkDataSource(Chunk("One", "https://cdn.test/ch1.zip", "epubcfi(/6/2)"), chapters.mediaPath!!, "short", 1, false, "pub-1", "book-1")
            .beginTransaction(object : EPubDataSource.FetchCallbacks {
                override fun onSuccess(expandedDirectory: File?) = println("chapter on disk: $expandedDirectory")
                override fun onFailure(error: Error) = println("chapter failed: $error")
            })
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        (dart.received + chapters.received).forEach { (channel, method, arguments) -> println("native -> Dart $channel $method: $arguments") }
        app.destroy()
    }
}
