package com.landeto.epubreader

import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import com.landeto.ePubReader.android.events.ContentItemReadyEvent
import com.landeto.ePubReader.android.events.ImageCreditEvent
import com.landeto.ePubReader.android.models.GlossaryItem
import com.landeto.ePubReader.android.events.SaveWidgetDataEvent
import com.landeto.ePubReader.android.events.ShowLongDescriptionEvent
import com.landeto.ePubReader.android.internal.androidJSInterface.AndroidJSIntfImpl
import com.landeto.ePubReader.android.tts.TTSForegroundService
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.ePubReader.android.viewRenderer.lastReadLocationMgr.LastReadLocationMgr
import com.landeto.ePubReader.android.viewRenderer.utils.TTSMgr
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity
import com.mh.readanywhere.DartSide
import com.squareup.otto.Subscribe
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
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * J18 (read aloud) and J19 (the page's JavaScript bridge), on a book the Flutter app opens as in
 * LaunchEpubReaderTest: the page's scripts are played by calling the "Android" interface the
 * reader installs in its WebView.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [ReaderTtsAndBridgeTest.SpeakingEngine::class])
class ReaderTtsAndBridgeTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val controllers = mutableListOf<ActivityController<*>>()
    private val posted = mutableListOf<Any>()
    private val recorder = object {
        @Subscribe fun image(e: ImageCreditEvent) { posted += e }
        @Subscribe fun longDescription(e: ShowLongDescriptionEvent) { posted += e }
        @Subscribe fun widget(e: SaveWidgetDataEvent) { posted += e }
        @Subscribe fun glossary(e: ContentItemReadyEvent) { posted += e }
    }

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
        BusProvider.unregister(recorder)
        controllers.reversed().forEach { it.destroy() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    /** Opens the reader on a one-chapter book through the Flutter app and downloads the chapter. */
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
        }
        val book = folder.newFolder("book")
        val dart = DartSide(app.get().flutterEngine, mapOf("https://cdn.test/ch1.zip" to given)).apply { mediaPath = book }
        fun launch() = FlutterReaderLaunch.openBook(dart, book, controllers)
        launch().get().findViewById<Button>(com.example.readerlib.R.id.downloadButton).performClick()
        idle()
        // The learner opens the book again: its chapter is on the device now, and its page shows.
        val reader = launch()
        return reader.get()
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
    fun pageScriptMessagesReachTheReader() {
        val reader = openReader()
        val page = pageView(reader.window.decorView)!!
        val bridge = shadowOf(page).getJavascriptInterface("Android") as AndroidJSIntfImpl
        BusProvider.register(recorder)
        // The learner taps a glossary word: the page names the glossary page (as served) and the word.
        val glossaryUrl = shadowOf(page).lastLoadedUrl.replace("chapter.xhtml", "glossary.xhtml")
        bridge.postMessage("glossaryModule", """{"isGlossary":true,"href":"$glossaryUrl#mitosis","wordId":"mitosis"}""")

        bridge.postMessage("imageModule", """{"src":"http://localhost:8080/123/images/cell.png","credit":"Photo: Lab"}""")
        bridge.postMessage("longDescriptionModule", """{"description":"A cell splitting in two."}""")
        bridge.postMessage("widgetStateModule", """{"iframeID":"w-1","action":"saveWidgetData","data":{"answer":"B"}}""")
        bridge.postMessage("lastLocationModule", """{"iframeID":"w-1","action":"scrollDidEnd","location":"epubcfi(/6/2!/4/2)"}""")
        idle()

        val image = posted.filterIsInstance<ImageCreditEvent>().single()
        assertEquals("http://localhost:8080/123/images/cell.png" to "Photo: Lab", image.src to image.credit)
        assertEquals("A cell splitting in two.", posted.filterIsInstance<ShowLongDescriptionEvent>().single().longDescriptionItem.description)
        val widget = posted.filterIsInstance<SaveWidgetDataEvent>().single()
        assertEquals("w-1", widget.windowId)
        assertTrue(widget.jsonMessage.contains("\"answer\":\"B\""))
        val glossary = posted.filterIsInstance<ContentItemReadyEvent>().single().item as GlossaryItem
        assertEquals("Mitosis" to "Division of a cell into two.", glossary.term to glossary.definition)
        val lastLocation = RendererActivity::class.java.getDeclaredField("lastReadLocationMgr")
            .apply { isAccessible = true }.get(reader) as LastReadLocationMgr
        assertEquals("epubcfi(/6/2!/4/2)", lastLocation.lastReadLocation())
    }
}
