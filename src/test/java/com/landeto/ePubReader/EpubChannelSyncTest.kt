/*
 * Drives AnnotationHandler and WidgetDataHandler through the Flutter engine's EpubreaderPlugin,
 * with DartSide answering "epub_channel" and keeping what it receives in its annotations and
 * widgets maps, which the tests read and also edit to play another device. Each test gets a fresh
 * engine in attach, and detach clears AnnotationHandler's shared state and destroys the engine.
 * Syncing runs in the background, so results are awaited with waitUntil while the main looper is
 * turned, letting the work queued there run.
 */
package com.landeto.epubreader.sync

import android.os.Looper
import com.landeto.ePubReader.android.dataprovider.AnnotationHandler
import com.landeto.ePubReader.android.dataprovider.SyncInfo
import com.landeto.ePubReader.android.dataprovider.WidgetData
import com.landeto.ePubReader.android.dataprovider.WidgetDataHandler
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.DataSourceContainer
import com.landeto.ePubReader.android.models.gson.Annotation
import com.landeto.epubreader.EpubreaderPlugin
import com.landeto.sync.persistence.waitUntil
import com.mh.readanywhere.DartSide
import com.mh.readanywhere.ParcelableReaderDataSyncProvider
import debugstate.NetworkErrorStates
import io.flutter.embedding.engine.FlutterEngine
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The reader's annotation and widget data, synced by the Flutter app's AnnotationClient and
 * WidgetClient over "epub_channel" with the Dart side, which keeps them as the service would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EpubChannelSyncTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var engine: FlutterEngine
    private lateinit var dart: DartSide
    /**
     * Its third value matches the service name the clients are created with, and "book-1" is the
     * id the handlers and book() share.
     */
    private val syncInfo = SyncInfo("user-1", null, "service-a")
    /**
     * One fixed time for every creation date and the default modified date, so a later edit can be
     * told apart only by the modified date it is given.
     */
    private val t = 1_700_000_000_000L

    /** The clients the Flutter app's reader uses for a book (ReadAnywhereAppData's provider). */
    private val clients = ParcelableReaderDataSyncProvider().createReaderDataSyncClients("service-a", "book-1")!!

    @Before
    fun attach() {
        engine = FlutterEngine(RuntimeEnvironment.getApplication())
        engine.plugins.add(EpubreaderPlugin())
        dart = DartSide(engine)
    }

    @After
    fun detach() {
        AnnotationHandler.onClear()
        engine.destroy()
    }

    private fun book() = Book(arrayOf<DataSourceContainer>()).apply { bookIdentifier = "book-1" }

    /**
     * The spine name goes inside the CFI, so each annotation belongs to that spine item. For
     * "chap01" the CFI is epubcfi(/6/4[chap01]!/4/2/1:0), as checked below. The modified date
     * defaults to t.
     */
    private fun annotation(id: String, spine: String, note: String, modified: Long = t) = Annotation(
        id, "epubcfi(/6/4[$spine]!/4/2/1:0)", "selected text", "user-1", Date(t), "user-1", Date(modified), true, note
    )

    /**
     * Each turn runs whatever the main looper has due within one second, including delayed posts.
     */
    private fun turnMainLooper() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

    /**
     * The block runs on the IO dispatcher, not the test thread, so the test thread can keep idling
     * the main looper. A call that waits on work queued there would hang if the test thread
     * blocked in it instead. await then returns the block's result or rethrows its exception.
     */
    private fun <T> onMainLooper(block: suspend () -> T): T {
        val deferred = GlobalScope.async(Dispatchers.IO) { block() }
        waitUntil("the call") { shadowOf(Looper.getMainLooper()).idle(); deferred.isCompleted }
        return runBlocking { deferred.await() }
    }

    @Test
    fun annotationsSyncWithTheDartSide() {
        // Collects the values the handler passes to its callback. It is synchronized so the
        // callback can add from another thread while the test reads.
        val tokens = java.util.Collections.synchronizedList(mutableListOf<String?>())
        val handler = AnnotationHandler(syncInfo, clients.annotationClient, folder.newFolder("user").toURI(), "book-1") { tokens.add(it) }
        handler.setAnnotations(listOf(annotation("n-1", "chap01", "first"), annotation("n-2", "chap02", "second")),
            book(), windowId = "window-1")
        // The key sets must be equal, so an extra or missing annotation keeps the wait going.
        waitUntil("the annotations to reach Dart") { turnMainLooper(); dart.annotations.keys == setOf("n-1", "n-2") }
        assertEquals("first", dart.annotations["n-1"]!!["note"])
        assertEquals("epubcfi(/6/4[chap01]!/4/2/1:0)", dart.annotations["n-1"]!!["cfi"])
        assertTrue(tokens.contains("window-1"))

        // One made on another device comes with its spine item's annotations.
        dart.annotations["n-3"] = dart.annotations["n-1"]!! + mapOf("resourceUUID" to "n-3", "note" to "from another device")
        // Fetching chap01's annotations brings back n-3, which was added only on the Dart side.
        // join waits for the job the call returns.
        onMainLooper { handler.getAnnotationsForSpineItem("window-1", "chap01") {}.join() }
        // The handler's own list only reaches three once the fetched result is applied while the
        // main looper turns.
        waitUntil("Dart's annotations to be fetched") { turnMainLooper(); handler.getAnnotations().size == 3 }
        // Sorted by id, n-1, n-2 and n-3 give the three notes in this order.
        assertEquals(listOf("first", "second", "from another device"), handler.getAnnotations().sortedBy { it.id }.map { it.note })

        // The edit's modified date is t + 1000, later than the stored t.
        handler.updateAnnotation(annotation("n-1", "chap01", "edited", t + 1000), "window-1")
        handler.deleteAnnotationById("n-2", "window-1")
        waitUntil("the edit and the deletion to reach Dart") {
            turnMainLooper(); dart.annotations.keys == setOf("n-1", "n-3") && dart.annotations["n-1"]!!["note"] == "edited"
        }
    }

    @Test
    fun theAnnotationSyncNetworkErrorSwitchKeepsAnnotationsOnTheDevice() {
        val switch = NetworkErrorStates(RuntimeEnvironment.getApplication())
        switch.setAnnotationSyncErrorEnabled(true)
        val handler = AnnotationHandler(syncInfo, clients.annotationClient, folder.newFolder("user").toURI(), "book-1") {}
        handler.setAnnotations(listOf(annotation("n-1", "chap01", "first")), book(), windowId = "window-1")
        // Nothing arrives to wait for, so the test gives the sync a fixed two seconds (20 × 100
        // ms) and then checks that nothing reached Dart.
        repeat(20) { Thread.sleep(100); turnMainLooper() } // a sync's time (it takes well under 2 s)
        assertEquals(emptySet<String>(), dart.annotations.keys)

        switch.setAnnotationSyncErrorEnabled(false)
        handler.setAnnotations(listOf(annotation("n-2", "chap02", "second")), book(), windowId = "window-1")
        // The one kept on the device goes with it, or at the repository's next retry.
        waitUntil("both annotations to reach Dart") { turnMainLooper(); dart.annotations.keys == setOf("n-1", "n-2") }
    }

    @Test
    fun widgetDataIsSavedAndReadBackThroughTheDartSide() {
        val handler = WidgetDataHandler(syncInfo, clients.widgetClient, folder.newFolder("user").toURI(), "book-1")
        onMainLooper { handler.setWidgetData(WidgetData("widget-1", "window-1", "{\"score\":1}"), book()) }
        waitUntil("the widget data to reach Dart") { turnMainLooper(); dart.widgets.containsKey("widget-1") }
        assertEquals("{\"score\":1}", dart.widgets["widget-1"]!!["data"])
        // Lets the clock move on, so the second save is not made in the same millisecond as the
        // first.
        Thread.sleep(5)
        onMainLooper { handler.setWidgetData(WidgetData("widget-1", "window-1", "{\"score\":2}"), book()) }
        waitUntil("the change to reach Dart") { turnMainLooper(); dart.widgets["widget-1"]!!["data"] == "{\"score\":2}" }

        // Saved on another device: read back from Dart.
        dart.widgets["widget-2"] = hashMapOf("instanceID" to "widget-2", "clientModifiedAt" to "2026-01-05T10:00:00Z", "data" to "{\"score\":5}")
        val read = onMainLooper {
            var answer: WidgetData? = null
            // answer is read as soon as getWidgetData returns, so the callback must have run by
            // then.
            handler.getWidgetData("window-2", "widget-2", book()) { answer = it }
            answer
        }
        // The result carries the window id that was asked for, "window-2", although the record
        // kept on the Dart side has none.
        assertEquals(WidgetData("widget-2", "window-2", "{\"score\":5}"), read)
        assertNull(onMainLooper {
            // answer starts non-null, so assertNull only passes if the callback was called with
            // null for an unknown widget.
            var answer: WidgetData? = WidgetData("x", null, null)
            handler.getWidgetData(null, "no-such-widget", book()) { answer = it }
            answer
        })
    }
}
