package com.landeto.epubreader

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.readerlib.R
import com.landeto.ePubReader.android.models.TransactionState
import com.landeto.ePubReader.android.search.viewControllers.SearchActivity
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity
import com.mh.readanywhere.DartSide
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
import org.robolectric.shadows.ShadowDialog

/**
 * A chunk of two documents beside one not on the device yet, a fixed-layout book's spreads, search
 * and the table of contents: the reader screen, launched from the Flutter app (FlutterReaderLaunch)
 * on a book whose chapter is already on the device, searches the book for a word and lists the hits, and shows
 * the table of contents, whose entries open their place in the book; the toolbar downloads, removes
 * and stops all chapters.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReaderSearchAndTocTest {

    @get:Rule
    val folder = TemporaryFolder()
    private val opened = mutableListOf<ActivityController<*>>()
    private lateinit var dart: DartSide

    @After
    fun close() = opened.reversed().forEach { it.destroy() }

    @Test
    fun searchListsTheHitsOfAWordInTheBook() {
        val reader = openReader()
        shadowOf(reader.get()).clickMenuItem(R.id.renderer_menu_search)
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(reader.get()).nextStartedActivity).setup()
        opened.add(search)
        idle()
        search.get().findViewById<SearchView>(R.id.search_view).setQuery("mitochondria", true)
        val list = search.get().findViewById<ListView>(R.id.searchResults_list)
        val end = System.currentTimeMillis() + 10_000
        while (list.adapter.count < 2 && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        idle()

        assertEquals("1 result", search.get().findViewById<TextView>(R.id.search_results_count_view).text.toString())
        val snippet = list.getChildAt(1).findViewById<TextView>(R.id.search_result_snippet).text.toString()
        assertTrue(snippet, snippet.contains("The mitochondria make energy"))
        // Tapping the hit shows its chapter in the reader and closes the search.
        list.getChildAt(1).performClick()
        assertTrue(search.get().isFinishing)
        assertEquals(1, reader.get().rendererViewModel().getCurrentSpineIndex())
    }

    @Test
    fun tableOfContentsListsTheEntriesAndOpensThePickedOne() {
        val reader = openReader()
        val drawer = reader.get().findViewById<DrawerLayout>(R.id.renderer_drawer_layout)
        shadowOf(reader.get()).clickMenuItem(R.id.renderer_menu_toc)
        slide(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        val toc = reader.get().findViewById<ExpandableListView>(R.id.toc_expandable_list)
        toc.getChildAt(0).performClick() // the chapter's row opens its entries
        idle()
        val rows = (1 until toc.childCount).map { toc.getChildAt(it) }
        assertEquals(listOf("Cells", "Energy"), rows.map { it.findViewById<TextView>(R.id.toc_list_item_title).text.toString() })

        rows[1].performClick()
        slide(drawer)
        assertEquals(1, reader.get().rendererViewModel().getCurrentSpineIndex())
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun aChunkOfTwoDocumentsShowsBoth() {
        val pager = openReader(chunks = 2).get().findViewById<ViewPager2>(R.id.renderer_view_pager)
        val pages = (0..2).map { pager.currentItem = it; idle(); (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("ch1.xhtml", "ch2.xhtml"), pages.take(2).map { shadowOf(it.findViewById<WebView>(R.id.ePubView)).lastLoadedUrl.substringAfterLast('/') })
        // The second chunk is not on the device: its page offers its download.
        assertEquals("Chapter 2", pages[2].findViewById<TextView>(R.id.chapterTitleLabel).text.toString())
        assertTrue(pages[2].findViewById<View>(R.id.downloadButton).isShown)
    }

    @Test
    fun aChapterWithAnHtmlEntityIsServedWithItsText() {
        val page = openReader().get().findViewById<WebView>(R.id.ePubView)
        val url = shadowOf(page).lastLoadedUrl
        File(folder.root, "book/0/OEBPS/ch1.xhtml").writeText("<html><body><p>Cells&nbsp;divide.</p></body></html>")
        val connection = java.net.URL(url).openConnection() as java.net.HttpURLConnection
        assertEquals(200, connection.responseCode)
        assertTrue(connection.inputStream.bufferedReader().readText().contains("Cells&nbsp;divide."))
    }

    @Test
    fun aFixedLayoutBookShowsItsPageSpreadAndKeepsItsPlace() {
        val reader = openReader(layout = "pre-paginated")
        val pager = reader.get().findViewById<ViewPager2>(R.id.renderer_view_pager)
        assertEquals(listOf(ViewPager2.ORIENTATION_HORIZONTAL, 2), listOf(pager.orientation, pager.adapter!!.itemCount))
        val spread = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        val html = shadowOf(spread.findViewById<WebView>(R.id.page_spread_webview)).lastLoadDataWithBaseURL.data
        assertTrue(html, Regex("""<iframe id="\d+" width="600" height="800" scrolling="no" src="http://localhost:\d+/-?\d+/OEBPS/ch1.xhtml"></iframe>""").containsMatchIn(html))
        // Left on the second spread, the place stays through a reopen closed unanswered and one
        // that starts at the beginning; opened again, the book offers to continue there.
        pager.currentItem = 1
        idle()
        var last = reader
        for (answer in listOf(null, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE)) {
            last.get().onBackPressedDispatcher.onBackPressed()
            opened.remove(last.pause().stop().destroy())
            last = FlutterReaderLaunch.openBook(dart, folder.root.resolve("book"), opened, chunkId = null)
            answer?.let { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(it).performClick() }
            idle()
        }
        assertEquals(1, last.get().findViewById<ViewPager2>(R.id.renderer_view_pager).currentItem)
    }

    @Test
    fun toolbarDownloadsRemovesAndStopsAllChapters() {
        // The book's second chunk is on the server the Dart side downloads from, not on the device.
        val second = File(FlutterReaderLaunch.twoChapterBook(folder.newFolder("server")), "0")
        val reader = openReader(chunks = 2, chapters = mapOf("https://cdn.test/ch2.zip" to second)).get()
        val book = File(reader.book.dataSources[0].expandedFileAbsPath).parentFile
        val menu = reader.findViewById<Toolbar>(R.id.renderer_toolbar).menu
        val chunk = reader.book.dataSources[1]
        menu.performIdentifierAction(R.id.toc_download_all, 0)
        repeat(3) { idle() }
        assertEquals(TransactionState.COMPLETE, chunk.transactionState)
        assertTrue(File(book, "1/OEBPS").isDirectory)

        // The first chunk came with the app and stays: the learner is told so.
        menu.performIdentifierAction(R.id.toc_delete_all, 0)
        idle()
        assertFalse(File(book, "1").exists())
        assertTrue(File(book, "0/OEBPS").isDirectory)
        assertEquals(reader.getString(R.string.toc_cannot_delete_chapter),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

        // Stopped before the Dart side reports, the download is cancelled there.
        menu.performIdentifierAction(R.id.toc_download_all, 0)
        menu.performIdentifierAction(R.id.toc_cancel_all, 0)
        repeat(3) { idle() }
        assertEquals(TransactionState.NOT_STARTED, chunk.transactionState)
        assertEquals(listOf("fetch_epub_chapter", "delete_epub_chapter", "fetch_epub_chapter", "cancel_chapter_download"),
            dart.received.map { it.second }.filter { it.endsWith("chapter") || it.endsWith("download") })
    }

    /** Robolectric draws no frames: the drawer's slide is stepped as drawing would step it. */
    private fun slide(drawer: DrawerLayout) = repeat(60) {
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Launches the reader as the Flutter app does, on a book whose first chunk (two pages) is on the device. */
    private fun openReader(chunks: Int = 1, layout: String = "reflowable", chapters: Map<String, File> = emptyMap()): ActivityController<RendererActivity> {
        val app = FlutterReaderLaunch.startApp(opened)
        val book = FlutterReaderLaunch.twoChapterBook(folder.newFolder("book"), layout)
        dart = DartSide(app.get().flutterEngine, chapters).apply { mediaPath = book }
        return FlutterReaderLaunch.openBook(dart, book, opened, chunks)
    }
}
