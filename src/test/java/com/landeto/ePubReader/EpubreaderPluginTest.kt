/*
 * Calls the plugin's methods over "epub_channel" through DartSide.call, which returns a Reply with
 * a status and a value. Each test attaches the plugin to a new engine after JvmAndroidKeyStore is
 * installed. Teardown destroys the engine and clears DataSourceDownloadInfoStore, so a data source
 * registered in one test does not carry over to the next.
 */
package com.landeto.epubreader

import com.landeto.epubreader.models.Chunk
import com.mh.readanywhere.DartSide
import com.mh.readanywhere.DartSide.Reply
import com.mh.readanywhere.JvmAndroidKeyStore
import io.flutter.embedding.engine.FlutterEngine
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The e-book reader plugin's methods, called on "epub_channel" as the app's Dart side calls them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EpubreaderPluginTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var engine: FlutterEngine
    private lateinit var dart: DartSide

    @Before
    fun attach() {
        JvmAndroidKeyStore.install()
        engine = FlutterEngine(RuntimeEnvironment.getApplication())
        engine.plugins.add(EpubreaderPlugin())
        dart = DartSide(engine)
    }

    @After
    fun detach() {
        engine.destroy()
        DataSourceDownloadInfoStore.clear()
    }

    private fun epub(method: String, arguments: Any? = null) = dart.call("epub_channel", method, arguments)

    @Test
    fun registerKeyInfoKeepsTheKeyForItsPublishAndRefusesAMalformedOne() {
        // The key and IV bytes travel as JSON number lists and are read back below as byte arrays.
        val keyInfo = """{"key":{"type":"AES","data":[1,2,3]},"iv":{"type":"IV","data":[4,5]}}"""
        assertEquals(Reply("success", true), epub("register_key_info", mapOf("publishId" to "pub-1", "keyInfo" to keyInfo)))
        val stored = PublishKeyHandler.retrieveKeyInfo("pub-1")!!
        assertArrayEquals(byteArrayOf(1, 2, 3), stored.key.data)
        assertArrayEquals(byteArrayOf(4, 5), stored.iv.data)

        // A keyInfo that is not valid JSON gets the error code REGISTER_KEY_INFO_FAIL, and nothing
        // is stored for its publish id.
        assertEquals(Reply("error", "REGISTER_KEY_INFO_FAIL"),
            epub("register_key_info", mapOf("publishId" to "pub-2", "keyInfo" to "{key: [1, 2")))
        assertNull(PublishKeyHandler.retrieveKeyInfo("pub-2"))
    }

    @Test
    fun chapterProgressFromDartReachesTheDownloadingDataSource() {
        val book = folder.newFolder("book")
        // A chapter still downloading is registered as it is made; Dart's reports move it on.
        val downloading = ChunkDataSource(Chunk("One", "https://cdn.test/ch1.zip", "epubcfi(/6/2)", 10), book, "short", 1, false, "pub-1", "book-1")
        // The report names chapter "book-1-1", which the test expects to reach the source built
        // above for book "book-1" at index 1.
        assertEquals(Reply("success", null), epub("fetch_epub_chapter_status_progress", mapOf("status" to "downloading", "progress" to 42, "chapterId" to "book-1-1")))
        // The integer 42 sent by Dart arrives as the double 42.0.
        assertEquals(42.0, downloading.progress!!.currentProgress, 0.0)
        // A chapter fetched through Dart to its end is the reader's download (ReaderTtsAndBridgeTest).
    }

    @Test
    fun aMethodThePluginDoesNotKnowIsNotImplemented() {
        // A method name with no handler gets the notImplemented status and a null value.
        assertEquals(Reply("notImplemented", null), epub("no_such_method"))
    }
}
