package com.landeto.common.server

import android.content.res.AssetManager
import fi.iki.elonen.NanoHTTPD
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Serves the app's assets over HTTP on the loopback interface, so web content (probe cards, book
 * pages) can load scripts such as MathJax by URL. The port is chosen by the system when the
 * server starts; url gives the address of the assets' root.
 */
abstract class AssetWebServer(private val assets: AssetManager) : MHEWebServer(0) {

    /**
     * "http://127.0.0.1:<port>/", starting the server first when it is not running.
     */
    val url: String
        @Synchronized get() {
            startServer()
            return "http://127.0.0.1:$listeningPort/"
        }

    override fun serve(session: IHTTPSession): Response {
        // "/mathjax/MathJax.js" is the asset "mathjax/MathJax.js"; ".." is never served.
        val path = session.uri.trimStart('/')
        if (path.isEmpty() || path.split('/').any { it == ".." }) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found")
        }
        return try {
            val bytes = assets.open(path).use { it.readBytes() }
            newFixedLengthResponse(Response.Status.OK, getContentTypeForFile(path),
                bytes.inputStream(), bytes.size.toLong()).apply {
                addHeader("Access-Control-Allow-Origin", "*")
            }
        } catch (e: FileNotFoundException) {
            newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found")
        } catch (e: IOException) {
            newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, e.message ?: "")
        }
    }
}
