/*
 * Drives the reader's annotations end to end under Robolectric: a test starts the Flutter app
 * once, opens a two-chapter book through FlutterReaderLaunch, and feeds the page's JavaScript
 * messages into the WebView's "Android" bridge to open the selection popup. Popup buttons are
 * clicked through the latest popup window, and the note editor and annotation list are built from
 * the intents the reader starts. Results are checked both in the reader's annotationsDataMgr and
 * in DartSide's annotations map, which is filled asynchronously. Every helper except open needs a
 * reader that open has already set.
 */
package com.landeto.epubreader

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.example.readerlib.R
import com.landeto.ePubReader.android.annotations.adapters.AnnotationItemAdapter
import com.landeto.ePubReader.android.annotations.viewControllers.AnnotationListFragment
import com.landeto.ePubReader.android.annotations.viewControllers.AnnotationsListActivity
import com.landeto.ePubReader.android.annotations.viewControllers.NotesEditActivity
import com.landeto.ePubReader.android.internal.androidJSInterface.AndroidJSIntfImpl
import com.landeto.ePubReader.android.models.gson.AnnotationColor
import com.landeto.ePubReader.android.viewRenderer.infinitescroll.InfiniteScrollFragment
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity
import com.mh.readanywhere.DartSide
import com.landeto.sync.persistence.waitUntil
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The learner's annotations in the reader the Flutter app opens on a two-chapter book: made
 * through the page's selection popup and the note editor, kept on the Dart side, listed by kind.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReaderAnnotationsTest {
    /**
     * Each test gets a fresh root, and each book id gets its own folder under it, so "bio" and
     * "chem" never share files.
     */
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Kept in build order; close destroys them last-built first, so the editors and lists go
     * before the reader and the app.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * Set on the first open and reused after that, so annotations kept on the Dart side outlive a
     * closed reader within one test.
     */
    private lateinit var dart: DartSide
    /**
     * Replaced by each open; every helper acts on the latest reader.
     */
    private lateinit var reader: RendererActivity

    @After
    fun close() = opened.reversed().forEach { it.destroy() }

    /**
     * Runs the main-looper tasks due within 3 s of simulated time, so the work a simulated event
     * posts is finished before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    /** Opens book [id] from the app (started on first use). */
    private fun open(saved: Map<String, Map<String, Any?>> = emptyMap(), id: String = "bio") {
        // [saved] is seeded only here, before the first book opens, so the reader finds it on
        // load; later calls ignore it.
        if (!::dart.isInitialized) dart = DartSide(FlutterReaderLaunch.startApp(opened).get().flutterEngine).apply { annotations += saved }
        reader = FlutterReaderLaunch.openBook(dart, FlutterReaderLaunch.twoChapterBook(File(folder.root, id)), opened, id = id).get()
    }

    /** Back closes the reader; the system ends the finished screen. */
    private fun back() {
        reader.onBackPressedDispatcher.onBackPressed()
        // Removes only the last controller, so this must be called while the reader is last; its
        // launcher stays in opened for close.
        opened.removeAt(opened.lastIndex).pause().stop().destroy()
    }

    /**
     * Throws if the reader shows no InfiniteScrollFragment.
     */
    private fun page() = reader.supportFragmentManager.fragments.filterIsInstance<InfiniteScrollFragment>().first().ePubView

    /** The page reports the learner's selection or tapped annotation: the annotation popup opens on it. */
    private fun select(selection: String) {
        (shadowOf(page()).getJavascriptInterface("Android") as AndroidJSIntfImpl).postMessage("annotationModule",
            """{"action":"showContextMenu","iframeID":"${reader.rendererViewModel().currentWindowId}",
            "content":{"selection":$selection,"location":{"top":200,"bottom":220,"left":20,"right":120}}}""")
        // The popup is posted rather than shown at once, so tap can only find it after this idle.
        idle()
    }

    private fun highlight(text: String, at: Int, colour: Int) {
        // [at] is the character offset in the last CFI step, e.g. "units" at 10 gives "/4/2/1:10".
        select("""{"cfi":"epubcfi(/6/2[c1]!/4/2/1:$at)","text":"$text"}""")
        tap(R.id.action_highlights)
        tap(colour)
    }

    /**
     * Throws if the reader has no annotations manager yet.
     */
    private fun highlights() = reader.annotationsDataMgr()!!.highlights.map { it.annotation.text }

    private fun tap(id: Int) {
        // Uses the most recently shown popup, so this only works right after select or a previous
        // tap.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(id).performClick()
        idle()
    }

    /** Notes in the popup opens the note editor; [edit] types or deletes there. */
    private fun editNote(edit: (NotesEditActivity) -> Unit): NotesEditActivity {
        tap(R.id.action_notes)
        // Takes the editor intent the Notes button started; setup runs create, start and resume.
        val editor = Robolectric.buildActivity(NotesEditActivity::class.java, shadowOf(reader).nextStartedActivity).setup()
        opened += editor
        edit(editor.get())
        // Lets the reader handle what the editor saved or deleted before returning.
        idle()
        return editor.get()
    }

    private fun save(editor: NotesEditActivity, text: String) {
        editor.findViewById<EditText>(R.id.notesEditView).setText(text)
        editor.findViewById<View>(R.id.saveButton).performClick()
    }

    /** Fails unless [done] holds within 10 s. */
    private fun waitForDart(done: () -> Boolean) = waitUntil("the Dart side") { idle(); done() }

    @Test
    fun highlightsInTwoColoursAndANoteAllStay() {
        open()
        highlight("Cells", 0, R.id.highlight_green_option)
        highlight("units", 10, R.id.highlight_yellow_option)
        // The learner saves an empty note first: no note is made.
        select("""{"cfi":"epubcfi(/6/2[c1]!/4/2/1:23)","text":"life"}""")
        editNote { save(it, "") }
        // The empty note added nothing, so only the two highlights count.
        assertEquals(2, reader.annotationsDataMgr()!!.highlights.size + reader.annotationsDataMgr()!!.notes.size)
        select("""{"cfi":"epubcfi(/6/2[c1]!/4/2/1:23)","text":"life"}""")
        editNote { save(it, "All living things") }

        val data = reader.annotationsDataMgr()!!
        // Colours come back in the order the highlights were made.
        assertEquals(listOf(AnnotationColor.GREEN, AnnotationColor.YELLOW), data.highlights.map { it.annotation.color })
        assertEquals(listOf("All living things"), data.notes.map { it.annotation.note })
        // The Dart copy updates asynchronously, so wait for all three entries.
        waitForDart { dart.annotations.size == 3 }
        // The note has no colour, so its entry pairs "life" with null.
        assertEquals(listOf("Cells" to "green-highlight", "units" to "yellow-highlight", "life" to null),
            dart.annotations.values.map { it["text"] to it["color"] })
        assertEquals("All living things", dart.annotations.values.last()["note"])
    }

    @Test
    fun twoBooksKeepTheirOwnAnnotations() {
        open()
        highlight("Cells", 0, R.id.highlight_green_option)
        // Wait before back so the highlight reaches Dart while the first reader is still open.
        waitForDart { dart.annotations.size == 1 }
        back()
        open(id = "chem")
        highlight("units", 10, R.id.highlight_green_option)
        waitForDart { dart.annotations.size == 2 }
        // The second book shows only its own highlight, not the one made in "bio".
        assertEquals(listOf("units"), highlights())
        // bookID is the shortName the launch sent, taken from [id].
        assertEquals(mapOf("Cells" to "bio", "units" to "chem"), dart.annotations.values.associate { it["text"] to it["bookID"] })
        back()
        open()
        // The reopened reader loads its annotations asynchronously.
        waitForDart { highlights().isNotEmpty() }
        assertEquals(listOf("Cells"), highlights())
    }

    @Test
    fun aNoteIsEditedListedByKindAndDeleted() {
        // Fields shared by both seeded annotations; the note's own map comes later in the sum, so
        // its "cfi" replaces this one.
        val saved = mapOf("createdBy" to "user-1", "clientCreatedAt" to "2026-01-05T10:00:00.000Z", "modifiedBy" to "user-1",
            "clientModifiedAt" to "2026-01-05T10:00:00.000Z", "cfi" to "epubcfi(/6/2[c1]!/4/2/1:0)", "bookID" to "bio")
        open(mapOf("h-1" to saved + mapOf("resourceUUID" to "h-1", "text" to "Cells", "highlight" to true, "color" to "yellow-highlight"),
            "n-1" to saved + mapOf("resourceUUID" to "n-1", "text" to "life", "highlight" to false, "note" to "All living things",
                "cfi" to "epubcfi(/6/2[c1]!/4/2/1:23)")))
        // The learner taps the note in the page, which gives the annotation as the reader gave it.
        val tapped = """{"id":"n-1","cfiStringRep":"epubcfi(/6/2[c1]!/4/2/1:23)","text":"life","createdBy":"user-1",
            "createdDate":"2026-01-05T10:00:00Z","modifiedBy":"user-1","modifiedDate":"2026-01-05T10:00:00Z","highlight":false,
            "note":"All living things"}"""
        // The tapped annotation carries id "n-1", so the editor opens on the existing note.
        select(tapped)
        editNote {
            assertEquals("All living things", it.findViewById<EditText>(R.id.notesEditView).text.toString())
            save(it, "All living things grow")
        }
        waitForDart { dart.annotations["n-1"]?.get("note") == "All living things grow" }
        // Editing kept the same keys: the note was updated, not added.
        assertEquals(setOf("h-1", "n-1"), dart.annotations.keys)

        // The list opens on highlights; tapping Highlights again (the kind shown) does nothing, Notes reopens it on notes.
        shadowOf(reader).clickMenuItem(R.id.renderer_menu_annotations)
        val highlights = Robolectric.buildActivity(AnnotationsListActivity::class.java, shadowOf(reader).nextStartedActivity).setup()
        opened += highlights
        highlights.get().findViewById<View>(R.id.highlight_button).performClick()
        // Tapping the kind already shown leaves the list open.
        assertFalse(highlights.get().isFinishing)
        // The learner swipes the highlight away: the loaded page is given its annotations without it.
        shadowOf(page()).webViewClient.onPageFinished(page(), shadowOf(page()).lastLoadedUrl)
        val rows = highlights.get().findViewById<RecyclerView>(R.id.highlights).adapter as AnnotationItemAdapter
        // Wait until the list holds its two rows.
        waitForDart { rows.itemCount == 2 }
        rows.deleteItem(1)
        idle()
        val script = shadowOf(page()).lastEvaluatedJavascript
        // The script is the failure message, so a failing run shows what the page received.
        assertTrue(script, script.startsWith("highlightProvider.updateAnnotations") && "h-1" !in script)
        highlights.get().findViewById<View>(R.id.notes_button).performClick()
        // Notes starts a new list activity, taken from the reader's next started intent.
        val notes = Robolectric.buildActivity(AnnotationsListActivity::class.java, shadowOf(reader).nextStartedActivity).setup()
        opened += notes
        idle()
        val shown = notes.get().supportFragmentManager.fragments.filterIsInstance<AnnotationListFragment>().single()
        assertEquals(listOf("All living things grow"), shown.getAnnotations().map { it.annotation.note })

        // Back in the page, the learner deletes the note in the editor.
        select(tapped)
        editNote { it.findViewById<View>(R.id.deleteButton).performClick() }
        // The highlight went with the swipe and the note with this delete, so Dart ends empty.
        waitForDart { dart.annotations.isEmpty() }
        assertTrue(highlights().isEmpty())
    }
}
