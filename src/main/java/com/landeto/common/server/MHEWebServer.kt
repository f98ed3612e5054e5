package com.landeto.common.server

import fi.iki.elonen.NanoHTTPD
import java.io.IOException

/**
 * A web server on this device's loopback interface at a fixed port, which subclasses answer
 * through serve(). startServer() is safe to call when it is already running.
 */
abstract class MHEWebServer(portNumber: Int) : NanoHTTPD(LOOPBACK_HOST, portNumber) {

    @Throws(IOException::class)
    open fun startServer() {
        if (!isAlive) {
            start(SOCKET_READ_TIMEOUT, false)
        }
    }

    open fun stopServer() {
        stop()
    }

    /** The MIME type for a file name, from its extension; "application/octet-stream" when unknown. */
    fun getContentTypeForFile(fileName: String): String {
        val name = fileName.substringBefore('?').substringBefore('#').lowercase()
        return when (name.substringAfterLast('.', "")) {
            "xhtml" -> "application/xhtml+xml"
            "html", "htm" -> "text/html"
            "css" -> "text/css"
            "js" -> "application/javascript"
            "svg" -> "image/svg+xml"
            "smil" -> "application/smil+xml"
            "woff" -> "font/woff"
            "woff2" -> "font/woff2"
            "otf" -> "font/otf"
            "ttf" -> "font/ttf"
            else -> getMimeTypeForFile(name) ?: "application/octet-stream"
        }
    }

    companion object {
        private const val LOOPBACK_HOST = "127.0.0.1"
    }
}
