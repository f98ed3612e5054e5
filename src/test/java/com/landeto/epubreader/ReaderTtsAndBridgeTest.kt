package com.landeto.epubreader

import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.landeto.common.view.ImageZoomFragment
import com.landeto.ePubReader.android.internal.androidJSInterface.AndroidJSIntfImpl
import com.landeto.ePubReader.android.tts.TTSForegroundService
import com.landeto.ePubReader.android.viewRenderer.utils.TTSMgr
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity
import com.mh.readanywhere.DartSide
import com.landeto.sync.persistence.waitUntil
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Before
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * launch_epub_reader opens the reader (a chapter downloaded in it shows), read aloud and the page's
 * JavaScript bridge, on a book the Flutter app opens (FlutterReaderLaunch): the
 * page's scripts are played by calling the "Android" interface the reader installs in its WebView.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [ReaderTtsAndBridgeTest.SpeakingEngine::class])
class ReaderTtsAndBridgeTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val controllers = mutableListOf<ActivityController<*>>()
    private lateinit var dart: DartSide

    /**
     * TTSMgr is a process-wide singleton bound to the service of the application it first saw; a
     * real process starts without one, so each test (a new application) starts without one too.
     */
    @Before
    fun forgetReadAloudManager() {
        TTSMgr::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        controllers.reversed().forEach { it.destroy() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    /** Opens the reader on a one-chapter book through the Flutter app and downloads the chapter in it. */
    private fun openReader(): RendererActivity {
        val app = FlutterReaderLaunch.startApp(controllers)
        // The chapter's package as its zip unpacks: container, package document, nav and the page.
        val given = folder.newFolder("given").apply {
            File(this, "META-INF").mkdirs()
            File(this, "META-INF/container.xml").writeText("""<container xmlns="urn:oasis:names:tc:opendocument:xmlns:container" version="1.0">
                <rootfiles><rootfile full-path="content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            File(this, "content.opf").writeText("""<package xmlns="http://www.idpf.org/2007/opf" version="3.0">
                <metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>Biology</dc:title><dc:language>en</dc:language></metadata>
                <manifest><item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
                <item id="ch1" href="chapter.xhtml" media-type="application/xhtml+xml"/></manifest>
                <spine><itemref idref="ch1"/></spine></package>""")
            File(this, "nav.xhtml").writeText("""<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops"><body>
                <nav epub:type="toc"><ol><li><a href="chapter.xhtml">Cells</a></li></ol></nav></body></html>""")
            File(this, "glossary.xhtml").writeText("""<html xmlns="http://www.w3.org/1999/xhtml"><body><dl>
                <dt id="mitosis">Mitosis</dt><dd>Division of a cell into two.</dd></dl></body></html>""")
            File(this, "chapter.xhtml").writeText("""<html xmlns="http://www.w3.org/1999/xhtml" lang="en"><body><p>Cells divide.</p></body></html>""")
            File(this, "images").mkdirs()
            File(this, "images/cell.png").writeBytes(byteArrayOf(1))
        }
        val book = folder.newFolder("book")
        dart = DartSide(app.get().flutterEngine, mapOf("https://cdn.test/ch1.zip" to given)).apply { mediaPath = book }
        val reader = FlutterReaderLaunch.openBook(dart, book, controllers).get()
        reader.findViewById<Button>(com.example.readerlib.R.id.downloadButton).performClick()
        // The pages are rebuilt; the pager's adapter takes the new list once its diff (off the main thread) is done.
        waitUntil("the chapter's page") { idle(); pageView(reader.window.decorView)?.let { shadowOf(it).lastLoadedUrl }?.endsWith("/chapter.xhtml") == true }
        return reader
    }

    /** The page on screen has loaded, and its bridge. */
    private fun loadedPage(reader: RendererActivity): Pair<WebView, AndroidJSIntfImpl> {
        val page = pageView(reader.window.decorView)!!
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        return page to shadowOf(page).getJavascriptInterface("Android") as AndroidJSIntfImpl
    }

    /** The page's WebView: the one the reader gave its "Android" bridge. */
    private fun pageView(view: View): WebView? = when {
        view is WebView && shadowOf(view).getJavascriptInterface("Android") != null -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { pageView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun readAloudSpeaksThePageTextAndStops() {
        val reader = openReader()
        val page = pageView(reader.window.decorView)!!
        // The read-aloud service's speech engine reports it is ready.
        val engine = Shadow.extract<SpeakingEngine>(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        // The WebView finishes loading the page, whose read-aloud script then reports it is ready.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        val bridge = shadowOf(page).getJavascriptInterface("Android") as AndroidJSIntfImpl
        bridge.postMessage("textToSpeechModule", "\"initialized\"")
        deliverServiceIntents()
        // The learner taps Read aloud: the reader asks the page's script for its utterances ...
        reader.onOptionsItemSelected(RoboMenuItem(com.example.readerlib.R.id.renderer_menu_read_aloud))
        idle()
        assertTrue(shadowOf(page).lastEvaluatedJavascript.orEmpty().contains("textToSpeechModule.getUtterances"))
        // ... which sends them back; then the reader asks the page for its language.
        bridge.postMessage("textToSpeechModule", """[{"id":"u1","text":"Cells divide.","spanId":1,"editedText":"Cells divide."}]""")
        idle()
        shadowOf(page).lastEvaluatedJavascriptCallback.onReceiveValue("\"en\"")
        idle()
        assertEquals(listOf("Cells divide."), engine.spoken)
        deliverServiceIntents()
        assertTrue(reader.isSpeaking())
        // While it reads, a selection in the page opens no annotation popup.
        bridge.postMessage("annotationModule", """{"action":"showContextMenu","iframeID":"${reader.rendererViewModel().currentWindowId}",
            "content":{"selection":{"cfi":"epubcfi(/6/2[ch1]!/4/2/1:0)","text":"Cells"},"location":{"top":9,"bottom":20,"left":9,"right":50}}}""")
        idle()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
        // A second tap stops reading.
        reader.onOptionsItemSelected(RoboMenuItem(com.example.readerlib.R.id.renderer_menu_read_aloud))
        deliverServiceIntents()
        assertFalse(reader.isSpeaking())
        assertFalse(engine.speaking)
    }

    @Test
    fun thePanelsPlayPauseButtonPausesAndResumesReading() {
        val reader = openReader()
        val (page, bridge) = loadedPage(reader)
        Shadow.extract<SpeakingEngine>(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        bridge.postMessage("textToSpeechModule", "\"initialized\"")
        deliverServiceIntents()
        reader.onOptionsItemSelected(RoboMenuItem(com.example.readerlib.R.id.renderer_menu_read_aloud))
        idle()
        bridge.postMessage("textToSpeechModule", """[{"id":"u1","text":"Cells divide.","spanId":1,"editedText":"Cells divide."}]""")
        idle()
        shadowOf(page).lastEvaluatedJavascriptCallback.onReceiveValue("\"en\"")
        deliverServiceIntents()
        assertTrue(reader.isSpeaking())
        val playPause = reader.findViewById<View>(com.example.readerlib.R.id.playPauseButton)
        for (speaking in listOf(false, true)) {
            playPause.performClick()
            deliverServiceIntents()
            assertEquals(speaking, reader.isSpeaking())
        }
    }

    /** Hands the read-aloud service the intent the reader started it with, as the system does. */
    private fun deliverServiceIntents() {
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.forEach {
            FlutterReaderLaunch.readAloud.onStartCommand(it, 0, 1)
        }
        repeat(10) { Thread.sleep(30); idle() } // the service works on its own thread
    }

    /** A device's speech engine: it speaks until stopped (Robolectric's ends each text at once and never says it speaks). */
    @Implements(TextToSpeech::class)
    class SpeakingEngine : ShadowTextToSpeech() {
        val spoken = mutableListOf<String>()
        var speaking = false

        @Implementation
        override fun speak(text: CharSequence, queueMode: Int, params: Bundle?, utteranceId: String): Int {
            spoken += text.toString()
            speaking = true
            return TextToSpeech.SUCCESS
        }

        @Implementation
        override fun stop(): Int {
            speaking = false
            return TextToSpeech.SUCCESS
        }

        @Implementation
        fun isSpeaking() = speaking
    }

    @Test
    fun aChapterFetchedWhileTheReaderIsOpenShowsOnItsPage() {
        val reader = openReader() // it waits for the fetched chapter to load in the page
        assertEquals("Biology", reader.supportActionBar!!.title)
        assertEquals("https://cdn.test/ch1.zip", (dart.received.single { it.second == "fetch_epub_chapter" }.third as Map<*, *>)["url"])
    }

    @Test
    fun aTappedImageOpensTheZoomWithItsCredit() {
        val reader = openReader()
        val (page, bridge) = loadedPage(reader)
        val image = shadowOf(page).lastLoadedUrl.replace("chapter.xhtml", "images/cell.png")
        bridge.postMessage("imageModule", """{"src":"$image","credit":"Photo: Lab"}""")
        idle()
        val zoom = reader.supportFragmentManager.fragments.filterIsInstance<ImageZoomFragment>().single()
        assertTrue(zoom.requireArguments().getString("image_zoom_frag_arg_file_path")!!.endsWith("/images/cell.png"))
        assertEquals("Photo: Lab", zoom.requireView().findViewById<TextView>(com.landeto.common.R.id.credits_view).text.toString())
        // Back closes the zoom, not the reader.
        reader.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(listOf(false, false), listOf(reader.isFinishing, zoom.isAdded))
    }

    @Test
    fun aGlossaryWordAndALongDescriptionAreShown() {
        val reader = openReader()
        val (page, bridge) = loadedPage(reader)
        // The learner taps a glossary word: the page names the glossary page (as served) and the word.
        val glossaryUrl = shadowOf(page).lastLoadedUrl.replace("chapter.xhtml", "glossary.xhtml")
        bridge.postMessage("glossaryModule", """{"isGlossary":true,"href":"$glossaryUrl#mitosis","wordId":"mitosis"}""")
        idle()
        val glossary = ShadowDialog.getLatestDialog()
        assertEquals("Mitosis", glossary.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        assertEquals("Division of a cell into two.", glossary.findViewById<TextView>(android.R.id.message).text.toString())
        glossary.dismiss()
        bridge.postMessage("longDescriptionModule", """{"description":"A cell splitting in two."}""")
        idle()
        assertEquals("A cell splitting in two.", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun aHighlightTheReportingModuleMadeIsKeptWithTheAnnotations() {
        val (_, bridge) = loadedPage(openReader())
        bridge.postMessage("reportingModule", """{"highlight":{"id":"h-1","cfiStringRep":"epubcfi(/6/2[ch1]!/4/2/1:0)","text":"Cells",
            "createdBy":"user-1","createdDate":"2026-01-05T10:00:00Z","modifiedBy":"user-1","modifiedDate":"2026-01-05T10:00:00Z","highlight":true}}""")
        waitUntil("the highlight to reach Dart") { idle(); dart.annotations["h-1"]?.get("text") == "Cells" }
    }

    @Test
    fun aPagesWidgetDataReachesTheDartSideAndComesBack() {
        val reader = openReader()
        val (page, bridge) = loadedPage(reader)
        val window = reader.rendererViewModel().currentWindowId
        bridge.postMessage("widgetStateModule", """{"iframeID":"$window","action":"saveWidgetData","widgetId":"w-1","data":{"answer":"B"}}""")
        waitUntil("the widget data to reach Dart") { idle(); dart.widgets["w-1"]?.get("data") == """{"answer":"B"}""" }
        bridge.postMessage("widgetStateModule", """{"iframeID":"$window","action":"resendWidgetData","widgetId":"w-1"}""")
        waitUntil("the widget data to come back") {
            idle(); shadowOf(page).lastEvaluatedJavascript == """widgetStateModule.resendWidgetData("w-1",{"answer":"B"});"""
        }
        // The page stopped scrolling: the book opened again offers to continue there.
        bridge.postMessage("lastLocationModule", """{"iframeID":"$window","action":"scrollDidEnd","location":"epubcfi(/6/2!/4/2)"}""")
        idle()
        reader.onBackPressedDispatcher.onBackPressed()
        controllers.removeLast().pause().stop().destroy()
        val again = FlutterReaderLaunch.openBook(dart, folder.root.resolve("book"), controllers, chunkId = null).get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("epubcfi(/6/2!/4/2)", again.rendererViewModel().currentCfi!!.cfiStringRepresentation)
    }

    @Test
    fun aBookWhoseKeyTheCipherRefusesIsNotOpened() {
        dart = DartSide(FlutterReaderLaunch.startApp(controllers).get().flutterEngine)
        // A 3-byte AES key: the encrypted chapters could not be read, so the launch fails instead.
        val keyInfo = """{"key":{"type":"AES","data":[1,2,3]},"iv":{"type":"IV","data":[4,5,6,7,8,9,10,11,12,13,14,15]}}"""
        assertEquals(DartSide.Reply("error", "BOOK_LAUNCH_FAILED"), FlutterReaderLaunch.launch(dart, folder.newFolder("book"), keyInfo = keyInfo))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
