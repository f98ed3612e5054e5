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

    /** The Flutter app's activity. */
    fun startApp(opened: MutableList<ActivityController<*>>): ActivityController<MainActivity> {
        JvmAndroidKeyStore.install()
        bindReadAloud()
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }
    }

    /** The read-aloud service the reader binds; Robolectric delivers it no started intents. */
    lateinit var readAloud: TTSForegroundService

    /** The reader binds the read-aloud service; Robolectric binds services with no binder unless given one. */
    fun bindReadAloud() {
        val tts = Robolectric.buildService(TTSForegroundService::class.java).create().get().also { readAloud = it }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(RuntimeEnvironment.getApplication(), TTSForegroundService::class.java), tts.onBind(null))
    }

    /** launch_epub_reader on book [id] in [book] (its chunks n: ch<n>.zip) at [chunkId] (null: none), then the launcher and the reader screen it opens. */
    fun openBook(dart: DartSide, book: File, opened: MutableList<ActivityController<*>>, chunks: Int = 1, id: String = "bio",
                 chunkId: String? = "6/2"): ActivityController<RendererActivity> {
        // Dart awaits the call: it is answered once the reader's launcher is started.
        check(launch(dart, book, chunks, id, chunkId) == DartSide.Reply("success", true))
        // The app starts the reader's launcher, which starts the reader screen.
        val launcherIntent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        check(launcherIntent.component!!.className == SdkLauncherActivity::class.java.name)
        val launcher = Robolectric.buildActivity(SdkLauncherActivity::class.java, launcherIntent).create().also { opened += it }
        val readerIntent = shadowOf(launcher.get()).nextStartedActivity
        check(readerIntent.component!!.className == RendererActivity::class.java.name)
        return Robolectric.buildActivity(RendererActivity::class.java, readerIntent)
            .setup().also { opened += it; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) }
    }

    /** launch_epub_reader as [openBook] sends it, with the publish's key [keyInfo] (JSON; null: none); Dart's answer. */
    fun launch(dart: DartSide, book: File, chunks: Int = 1, id: String = "bio", chunkId: String? = "6/2", keyInfo: String? = null) =
        dart.call("epub_channel", "launch_epub_reader", mapOf(
            "user_json" to """{"userId":"user-1","userRole":"LEARNER"}""",
            "epub_json" to """{"title":"Biology","author":"A. Writer","shortName":"$id","chunkId":${chunkId?.let { "\"$it\"" }},"releaseUuid":"r1",
                "latestPublish":{"publishID":"pub-1","coverImageURL":"https://cdn.test/img/cover.jpg","keyInfo":$keyInfo,
                "chunks":[${(1..chunks).joinToString(",") { """{"title":"Chapter $it","downloadURL":"https://cdn.test/ch$it.zip","cfi":"epubcfi(/6/${2 * it})"}""" }}]}}""",
            "media_path_json" to book.path))

    /** A book whose first chunk, two chapters ("Cells" and "Energy"), is on the device in [book]. */
    fun twoChapterBook(book: File, layout: String = "reflowable"): File {
        File(book, "0/META-INF").mkdirs()
        File(book, "0/OEBPS").mkdirs()
        File(book, "0/META-INF/container.xml").writeText("""<container xmlns="urn:oasis:names:tc:opendocument:xmlns:container"
            version="1.0"><rootfiles><rootfile full-path="OEBPS/content.opf"/></rootfiles></container>""")
        File(book, "0/OEBPS/content.opf").writeText("""<package xmlns="http://www.idpf.org/2007/opf" version="3.0">
            <metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>Biology</dc:title>
            <meta property="rendition:layout">$layout</meta></metadata>
            <manifest><item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
            <item id="c1" href="ch1.xhtml" media-type="application/xhtml+xml"/>
            <item id="c2" href="ch2.xhtml" media-type="application/xhtml+xml"/></manifest>
            <spine><itemref idref="c1"/><itemref idref="c2"/></spine></package>""")
        File(book, "0/OEBPS/nav.xhtml").writeText("""<html xmlns="http://www.w3.org/1999/xhtml"
            xmlns:epub="http://www.idpf.org/2007/ops"><body><nav epub:type="toc"><ol>
            <li><a href="ch1.xhtml">Cells</a></li><li><a href="ch2.xhtml">Energy</a></li></ol></nav></body></html>""")
        File(book, "0/OEBPS/ch1.xhtml").writeText("""<html><head><meta name="viewport" content="width=600, height=800"/></head>
            <body><p>Cells are the units of life.</p></body></html>""")
        File(book, "0/OEBPS/ch2.xhtml").writeText("<html><body><p>The mitochondria make energy for the cell.</p></body></html>")
        return book
    }
}
