package com.landeto.ePubReader.android.dataprovider

import android.os.Looper
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.DataSourceContainer
import com.landeto.ePubReader.android.models.gson.Annotation
import com.landeto.sync.persistence.FakeSyncClient
import com.landeto.sync.persistence.StringSyncableData
import com.landeto.sync.persistence.SyncableValue
import com.landeto.sync.persistence.ModifyOperation
import com.landeto.sync.persistence.AddOperation
import com.landeto.sync.persistence.waitUntil
import java.util.Collections
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The reader's data handlers (annotations, widget data) over their sync repositories. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReaderDataHandlersTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val syncInfo = SyncInfo("user-1", null, "service-a")
    private val t = 1_700_000_000_000L

    @After
    fun tearDown() {
        AnnotationHandler.onClear()
    }

    private fun book() = Book(arrayOf<DataSourceContainer>()).apply { bookIdentifier = "book-1" }

    private fun annotation(id: String, spine: String, note: String, modified: Long) = Annotation(
        id, "epubcfi(/6/4[$spine]!/4/2/1:0)", "selected text", "user-1", Date(t),
        "user-1", Date(modified), true, note
    )

    private fun turnMainLooper() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

    /** Runs a suspending call off the main thread while the main looper turns for its Main parts. */
    private fun <T> onMainLooper(block: suspend () -> T): T {
        val deferred = GlobalScope.async(Dispatchers.IO) { block() }
        waitUntil("the call") {
            shadowOf(Looper.getMainLooper()).idle()
            deferred.isCompleted
        }
        return kotlinx.coroutines.runBlocking { deferred.await() }
    }

    @Test
    fun annotationsAreKeptPerSpineItemSyncedAndAnsweredWithTheServersOnes() {
        val client = FakeSyncClient()
        val tokens = Collections.synchronizedList(mutableListOf<String?>())
        val persistence = folder.newFolder("user").toURI()
        val handler = AnnotationHandler(syncInfo, client, persistence, "book-1") { tokens.add(it) }

        handler.setAnnotations(
            listOf(annotation("n-1", "chap01", "first", t), annotation("n-2", "chap02", "second", t)),
            book(), windowId = "window-1"
        )
        // A change made while another sync is underway goes with the retry, on the main looper.
        waitUntil("the annotations to reach the server") { turnMainLooper(); client.values.keys == setOf("n-1", "n-2") }
        assertTrue(tokens.contains("window-1"))

        val fromElsewhere = annotation("n-3", "chap01", "from another device", t)
        client.values["n-3"] = SyncableValue("n-3", "chap01", StringSyncableData(AnnotationParser.toJson(fromElsewhere)), Date(t))
        onMainLooper {
            var done = false
            handler.getAnnotationsForSpineItem("window-1", "chap01") { done = true }.join()
            done
        }
        assertEquals(listOf("first", "second", "from another device"),
            handler.getAnnotations().sortedBy { it.id }.map { it.note })

        handler.updateAnnotation(annotation("n-1", "chap01", "edited", t + 1000), "window-1")
        handler.deleteAnnotationById("n-2", "window-1")
        waitUntil("the edit and the deletion to reach the server") {
            turnMainLooper()
            client.values.keys == setOf("n-1", "n-3") &&
                AnnotationParser.fromJson(client.values["n-1"]!!.getDataCopy().toString())!!.note == "edited"
        }
    }

    @Test
    fun widgetDataIsAddedThenModifiedAndReadBackForTheAskingWindow() {
        val client = FakeSyncClient()
        val handler = WidgetDataHandler(syncInfo, client, folder.newFolder("user").toURI(), "book-1")

        onMainLooper { handler.setWidgetData(WidgetData("widget-1", "window-1", "{\"score\":1}"), book()) }
        waitUntil("the widget data to reach the server") { client.values.containsKey("widget-1") }
        Thread.sleep(5)
        onMainLooper { handler.setWidgetData(WidgetData("widget-1", "window-1", "{\"score\":2}"), book()) }
        waitUntil("the change to reach the server") { client.sentBatches.size == 2 }

        assertTrue(client.sentBatches[0].single() is AddOperation)
        assertTrue(client.sentBatches[1].single() is ModifyOperation)
        val read = onMainLooper {
            var answer: WidgetData? = null
            handler.getWidgetData("window-2", "widget-1", book()) { answer = it }
            answer
        }
        assertEquals(WidgetData("widget-1", "window-2", "{\"score\":2}"), read)
        assertNull(onMainLooper {
            var answer: WidgetData? = WidgetData("x", null, null)
            handler.getWidgetData(null, "no-such-widget", book()) { answer = it }
            answer
        })
    }
}
