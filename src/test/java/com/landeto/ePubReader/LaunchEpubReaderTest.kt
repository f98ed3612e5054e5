package com.landeto.epubreader

import android.content.ComponentName
import android.os.Looper
import android.widget.Button
import com.landeto.ePubReader.android.tts.TTSForegroundService
import com.landeto.ePubReader.android.launcher.SdkLauncherActivity
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity
import com.mh.readanywhere.DartSide
import com.mh.readanywhere.JvmAndroidKeyStore
import com.mh.readanywhere.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J14: the Flutter app's Dart side asks for a book on "epub_channel"; the reader's launcher starts
 * and opens the reader screen on that book, whose chapter the Dart side serves from given files.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LaunchEpubReaderTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun launchEpubReaderOpensTheReaderScreenOnTheBook() {
        JvmAndroidKeyStore.install()
        // Robolectric binds services with no binder unless given one: the reader's read-aloud service gives its own.
        val tts = Robolectric.buildService(TTSForegroundService::class.java).create().get()
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(RuntimeEnvironment.getApplication(), TTSForegroundService::class.java), tts.onBind(null))
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        val given = folder.newFolder("given").apply {
            File(this, "chapter.xhtml").writeText("<html><body><p>One</p></body></html>")
            File(this, "style.css").writeText("p {}")
        }
        val book = folder.newFolder("book")
        val dart = DartSide(app.get().flutterEngine, mapOf("https://cdn.test/ch1.zip" to given)).apply { mediaPath = book }

        val epub = """{"title":"Biology","author":"A. Writer","shortName":"bio","chunkId":"6/2","releaseUuid":"r1",
            "latestPublish":{"publishID":"pub-1","coverImageURL":"https://cdn.test/img/cover.jpg",
            "chunks":[{"title":"One","downloadURL":"https://cdn.test/ch1.zip","cfi":"epubcfi(/6/2)"}]}}"""
        assertNull(dart.call("epub_channel", "launch_epub_reader", mapOf(
            "user_json" to """{"userId":"user-1","userRole":"LEARNER"}""",
            "epub_json" to epub,
            "media_path_json" to book.path)))

        val launcherIntent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SdkLauncherActivity::class.java.name, launcherIntent.component!!.className)
        val launcher = Robolectric.buildActivity(SdkLauncherActivity::class.java, launcherIntent).create().get()
        val readerIntent = shadowOf(launcher).nextStartedActivity
        assertEquals(RendererActivity::class.java.name, readerIntent.component!!.className)

        val reader = Robolectric.buildActivity(RendererActivity::class.java, readerIntent).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("Biology", reader.get().supportActionBar!!.title)
        // The learner taps Download on the chapter's page: the reader asks the Dart side for it.
        assertFalse(reader.get().book.isDataSourceAtIndexAvailable(0))
        reader.get().findViewById<Button>(com.example.readerlib.R.id.downloadButton).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("https://cdn.test/ch1.zip", dart.received.single { it.second == "fetch_epub_chapter" }.third.let { (it as Map<*, *>)["url"] })
        assertTrue(reader.get().book.isDataSourceAtIndexAvailable(0))
        reader.destroy()
        app.destroy()
    }
}
