package com.mh.readanywhere

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.landeto.ePubReader.android.models.CFI
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Flutter app's Dart side on the engine stand-in: sends method calls on the channels and
 * answers the calls the native side makes, as the app's Dart code does. Chapters are "downloaded"
 * from the folders it was given (by URL) into the folder the reader reads them from (and deleted
 * from it; a cancelled download reports no progress); annotations
 * and widget data are kept as the service would keep them, from what the native side sent.
 */
class DartSide(engine: FlutterEngine, private val chapters: Map<String, File> = emptyMap()) {
    private val messenger = engine.dartExecutor.dartMessenger

    /** One answer: "success" with its value, "error" with its code, or "notImplemented". */
    data class Reply(val kind: String, val value: Any?)

    /** The calls the native side made to Dart, in order: channel, method and arguments. */
    val received = mutableListOf<Triple<String, String, Any?>>()

    /** Annotations by resourceUUID (each with the bookID it was sent for), and widget data by widget id, as the service holds them. */
    val annotations = linkedMapOf<String, Map<String, Any?>>()
    val widgets = linkedMapOf<String, HashMap<String, Any?>>()

    /** Chapters whose download Dart has not reported yet; a cancel drops one. */
    private val pending = mutableSetOf<String>()

    /** Where the reader reads a book's chapters from (the media path given at launch). */
    var mediaPath: File? = null

    init {
        for (channel in listOf("epub_channel", "avalon_channel", "global_event_channel")) {
            messenger.setMethodCallHandler(channel) { call, result -> answer(channel, call, result) }
        }
    }

    /**
     * Sends a call, lets the main looper run what it scheduled, and gives the answer (null: none).
     * With [wait], an answer that comes later (from another thread) is waited for, up to 10 s.
     */
    fun call(channel: String, method: String, arguments: Any? = null, wait: Boolean = false): Reply? {
        val reply = AtomicReference<Reply?>()
        send(channel, method, arguments) { reply.set(it) }
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (reply.get() != null || !wait) break
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
        return reply.get()
    }

    private fun send(channel: String, method: String, arguments: Any?, onReply: (Reply) -> Unit) {
        messenger.send(channel, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) = onReply(Reply("success", result))
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = onReply(Reply("error", errorCode))
            override fun notImplemented() = onReply(Reply("notImplemented", null))
        })
    }

    private fun answer(channel: String, call: MethodCall, result: MethodChannel.Result) {
        received.add(Triple(channel, call.method, call.arguments))
        val ofBook = annotations.filterValues { it["bookID"] == call.argument<String>("bookID") }
        when (call.method) {
            "fetch_epub_chapter" -> {
                val source = chapters[call.argument<String>("url")]
                val target = File(mediaPath, call.argument<String>("chapterNumber")!!)
                val progress = if (source != null && source.copyRecursively(target, overwrite = true)) 100 else -1
                // Dart reports the download's progress later, as its own call, unless it was cancelled.
                pending.add(call.argument<String>("chapterId")!!)
                Handler(Looper.getMainLooper()).post {
                    if (!pending.remove(call.argument<String>("chapterId"))) return@post
                    send(channel, "fetch_epub_chapter_status_progress",
                        mapOf("status" to "done", "progress" to progress, "chapterId" to call.argument<String>("chapterId"))) {}
                }
                result.success(null)
            }
            "delete_epub_chapter" -> result.success(File(mediaPath, call.argument<String>("chapterNumber")!!).deleteRecursively())
            "cancel_chapter_download" -> result.success(pending.remove(call.argument<String>("chapterId")!!))
            "fetch_epub_annotation_spine" -> result.success(page(ofBook.values.filter {
                CFI(it["cfi"] as String).spineId == call.argument<String>("spineID")
            }))
            "fetch_epub_annotation_book" -> {
                val ids = call.argument<List<String>>("ids")
                if (ids != null) {
                    result.success(page(ids.mapNotNull { ofBook[it] }))
                } else {
                    val size = call.argument<Int>("pageSize")!!
                    val number = call.argument<Int>("page")!!
                    val all = ofBook.values.toList()
                    result.success(page(all.drop(size * number).take(size), number, size, all.size))
                }
            }
            "patch_epub_annotation" -> {
                val body = JsonParser.parseString(call.argument<String>("body")).asJsonObject
                for (op in body.getAsJsonArray("ops").map { it.asJsonObject }) {
                    val id = op.get("path").asString
                    if (op.get("op").asString == "remove") {
                        annotations.remove(id)
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        annotations[id] = Gson().fromJson(op.get("value"), Map::class.java) as Map<String, Any?> + ("bookID" to call.argument<String>("bookID"))
                    }
                }
                result.success(Gson().toJson(annotations.values))
            }
            "post_epub_widget" -> {
                widgets[call.argument<String>("widgetId")!!] = hashMapOf(
                    "instanceID" to call.argument<String>("instanceId"),
                    "clientModifiedAt" to call.argument<String>("clientModifiedAt"),
                    "data" to call.argument<String>("data")
                )
                result.success(true)
            }
            "fetch_epub_widget" -> result.success(widgets[call.argument<String>("widgetId")])
            // The books here have no videos; the timing events are only recorded.
            "fetch_epub_video_urls" -> result.success("""{"videos":[]}""")
            "endEvent" -> result.success(null)
            else -> result.notImplemented()
        }
    }

    /** A page of annotations as the service's JSON body. */
    private fun page(items: List<Map<String, Any?>>, page: Int = 0, size: Int = items.size, total: Int = items.size): String =
        Gson().toJson(mapOf(
            "maxItems" to total, "maxPages" to if (size == 0) 1 else (total + size - 1) / size,
            "page" to page, "pageSize" to size, "items" to items
        ))
}
