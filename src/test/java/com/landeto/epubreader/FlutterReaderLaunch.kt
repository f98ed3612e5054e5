package com.landeto.epubreader

import android.content.ComponentName
import android.os.Looper
import com.landeto.ePubReader.android.launcher.SdkLauncherActivity
import com.landeto.ePubReader.android.tts.TTSForegroundService
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity
import com.mh.readanywhere.DartSide
import com.mh.readanywhere.JvmAndroidKeyStore
import com.mh.readanywhere.MainActivity
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Opens the "Biology" book as the Flutter app does, for the reader's tests. */
object FlutterReaderLaunch {

    /** The read-aloud service the reader binds; Robolectric delivers it no started intents. */
    lateinit var readAloud: TTSForegroundService

    /** The Flutter app's activity; Robolectric binds services with no binder unless given one. */
    fun startApp(opened: MutableList<ActivityController<*>>): ActivityController<MainActivity> {
        JvmAndroidKeyStore.install()
        val tts = Robolectric.buildService(TTSForegroundService::class.java).create().get().also { readAloud = it }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(RuntimeEnvironment.getApplication(), TTSForegroundService::class.java), tts.onBind(null))
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }
    }

    /** launch_epub_reader on the book in [book], then the launcher and the reader screen it opens. */
    fun openBook(dart: DartSide, book: File, opened: MutableList<ActivityController<*>>,
                 chunks: String = """{"title":"One","downloadURL":"https://cdn.test/ch1.zip","cfi":"epubcfi(/6/2)"}"""): ActivityController<RendererActivity> {
        dart.call("epub_channel", "launch_epub_reader", mapOf(
            "user_json" to """{"userId":"user-1","userRole":"LEARNER"}""",
            "epub_json" to """{"title":"Biology","author":"A. Writer","shortName":"bio","chunkId":"6/2","releaseUuid":"r1",
                "latestPublish":{"publishID":"pub-1","coverImageURL":"https://cdn.test/img/cover.jpg",
                "chunks":[$chunks]}}""",
            "media_path_json" to book.path))
        val launcher = Robolectric.buildActivity(SdkLauncherActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).create().also { opened += it }
        return Robolectric.buildActivity(RendererActivity::class.java, shadowOf(launcher.get()).nextStartedActivity)
            .setup().also { opened += it; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) }
    }

    /** A book whose one chunk, two chapters ("Cells" and "Energy"), is on the device in [book]. */
    fun twoChapterBook(book: File): File {
        File(book, "0/META-INF").mkdirs()
        File(book, "0/OEBPS").mkdirs()
        File(book, "0/META-INF/container.xml").writeText("""<container xmlns="urn:oasis:names:tc:opendocument:xmlns:container"
            version="1.0"><rootfiles><rootfile full-path="OEBPS/content.opf"/></rootfiles></container>""")
        File(book, "0/OEBPS/content.opf").writeText("""<package xmlns="http://www.idpf.org/2007/opf" version="3.0">
            <metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>Biology</dc:title></metadata>
            <manifest><item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
            <item id="c1" href="ch1.xhtml" media-type="application/xhtml+xml"/>
            <item id="c2" href="ch2.xhtml" media-type="application/xhtml+xml"/></manifest>
            <spine><itemref idref="c1"/><itemref idref="c2"/></spine></package>""")
        File(book, "0/OEBPS/nav.xhtml").writeText("""<html xmlns="http://www.w3.org/1999/xhtml"
            xmlns:epub="http://www.idpf.org/2007/ops"><body><nav epub:type="toc"><ol>
            <li><a href="ch1.xhtml">Cells</a></li><li><a href="ch2.xhtml">Energy</a></li></ol></nav></body></html>""")
        File(book, "0/OEBPS/ch1.xhtml").writeText("<html><body><p>Cells are the units of life.</p></body></html>")
        File(book, "0/OEBPS/ch2.xhtml").writeText("<html><body><p>The mitochondria make energy for the cell.</p></body></html>")
        return book
    }
}
