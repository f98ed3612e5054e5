/*
 * Steers the reader's WebView: it blocks or hands off navigation, tracks load and zoom state on
 * the EPubView, and serves requests to a fixed set of backend hosts itself. For pre-paginated
 * books every navigation is blocked, and resources that map to a valid CFI are passed to the
 * listener's onOverrideUrl. Backend requests go through OkHttp, and the OkHttp response stays open
 * until the WebView closes the ResponseInputStream that wraps its body.
 */
package com.prinoLix.view

import com.prinoLix.events.OnPageFinishedLoading
import com.landeto.ePubReader.android.utils.BusProvider
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.landeto.ePubReader.android.models.CFI
import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import com.landeto.ePubReader.android.utils.Constants
import java.io.ByteArrayInputStream
import java.util.Locale
import kotlin.text.RegexOption
import okhttp3.Request
import okhttp3.Response

class EPubWebViewClient(private val epubView: EPubView) : WebViewClient() {
    /**
     * Matches the domain itself or any subdomain: api.sandbox.backend.example passes for
     * sandbox.backend.example, but xsandbox.backend.example does not, because the dot is required.
     */
    private fun isHostOrSubdomain(host: String, domain: String): Boolean =
        host == domain || host.endsWith(".$domain")

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Pre-paginated books never follow links in the WebView, because returning true cancels
        // the load.
        if (epubView.delegate != null && epubView.delegate!!.isPrePaginated) {
            return true
        }
        val isRedirect = request.isRedirect
        val listener = epubView.webViewClientEvtListener
        // Redirects are never offered to the listener, so the WebView follows them. Other URLs
        // load only if the listener declines them.
        if (!isRedirect && listener != null && listener.onOverrideUrl(
                view,
                request.url.toString()
            )
        )
            return true
        return false
    }

    /**
     * String-based overload with the same rules. It has no redirect flag, so every URL is offered
     * to the listener.
     */
    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        if (epubView.delegate != null && epubView.delegate!!.isPrePaginated) {
            return true
        }

        val listener = epubView.webViewClientEvtListener
        if (listener != null && listener.onOverrideUrl(webView, url)) {
            return true
        }
        return false
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        epubView.touchDown = true
        // When pageFlipping is set, the finished page is scrolled to its bottom once and the flag
        // is cleared.
        if (epubView.pageFlipping) {
            epubView.evaluateJavascript("window.scrollTo(0, document.body.scrollHeight);", null)
            epubView.pageFlipping = false
        }
        val listener = epubView.webViewClientEvtListener
        if (listener != null) {
            listener.onPageFinishedLoading(view, url)
        }
        BusProvider.post(OnPageFinishedLoading(url))
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        epubView.touchDown = false
        val listener = epubView.webViewClientEvtListener
        if (listener != null) {
            listener.onPageStartedLoading(view, url)
        }
    }

    override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
        if (epubView.delegate != null && epubView.delegate!!.isPrePaginated) {
            epubView.currentScale = newScale

            // Float.MIN_VALUE serves as the unset marker. The first scale seen becomes baseScale,
            // and later changes only update currentScale.
            if (epubView.baseScale == Float.MIN_VALUE) {
                epubView.baseScale = newScale;
            }
            super.onScaleChanged(view, oldScale, newScale)
        }
    }


    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // For pre-paginated books, requests that resolve to a valid CFI are handed to the view.
        if (epubView.delegate != null && epubView.delegate!!.isPrePaginated) {
            val updatedURL = request.url.toString()
            val filePath = NativeGlue.getPathFromUrl(updatedURL, epubView.book.containerRef)

            val getCFIFromPath =
                NativeGlue.getCFIFromPath(epubView.book.containerRef, filePath)
            if (CFI.isValidCFI(getCFIFromPath)) {
                val webView = view
                // shouldInterceptRequest runs off the UI thread, so the listener call is posted to
                // the view. The request itself still goes on to the host checks below.
                view.post {
                    epubView.webViewClientEvtListener?.onOverrideUrl(webView, request.url.toString())
                }
            }
        }

        // Requests to the backend hosts are proxied through OkHttp; CORS preflights are answered locally.
        val host = (request.url.host ?: "").lowercase(Locale.ROOT)
        val isAllowedHost = isHostOrSubdomain(host, "primary.backend.example") ||
                isHostOrSubdomain(host, "staging.backend.example") ||
                isHostOrSubdomain(host, "sandbox.backend.example")

        if (!isAllowedHost) {
            // Other hosts get the default null response, which lets the WebView load them itself.
            return super.shouldInterceptRequest(view, request)
        }

        val method = request.method.uppercase(Locale.ROOT)
        // Only the reader's own pages (the local web server) may read the answers, so another
        // origin gets no CORS headers and its preflight is refused.
        val origin = request.requestHeaders.entries
            .firstOrNull { it.key.contains("Origin") }?.value
            ?.takeIf { Uri.parse(it).host == Constants.LOCAL_HOST_TAG }

        // A preflight from the local origin is answered here with 204 and an empty body. The
        // answer echoes the requested headers, or content-type when none were asked for, and lets
        // the browser cache it for 600 seconds. A preflight from any other origin falls through to
        // the 405 below.
        if (method == "OPTIONS" && origin != null) {
            val requestedHeaders = request.requestHeaders.entries
                .firstOrNull { it.key.contains("Access-Control-Request-Headers") }?.value
                ?: "content-type"

            val corsOptionsHeaders = mapOf(
                "Access-Control-Allow-Origin" to origin,
                "Vary" to "Origin",
                "Access-Control-Allow-Credentials" to "true",
                "Access-Control-Allow-Methods" to "GET, POST, HEAD, OPTIONS",
                "Access-Control-Allow-Headers" to requestedHeaders,
                "Access-Control-Max-Age" to "600"
            )

            val stream = ByteArrayInputStream(ByteArray(0))
            return WebResourceResponse("text/plain", "utf-8", 204, "No Content", corsOptionsHeaders, stream)
        }

        if (method != "GET" && method != "HEAD") {
            val msg = "Method $method is not supported (only GET, HEAD, OPTIONS).".toByteArray()
            val stream = ByteArrayInputStream(msg)
            return WebResourceResponse("text/plain", "utf-8", 405, "Method Not Allowed", null, stream)
        }

        var openResponse: Response? = null
        try {
            val client = HttpClientHolder.client
            val url = request.url.toString()

            // Browser headers are copied to OkHttp except the CORS ones. These are matched by
            // substring on the header name, so any name containing Origin is dropped.
            val okReqBuilder = Request.Builder().url(url).apply {
                request.requestHeaders.forEach { (key, value) ->
                    if (!key.contains("Origin") &&
                        !key.contains("Access-Control-Request-Headers") &&
                        !key.contains("Access-Control-Request-Method")
                    ) {
                        addHeader(key, value)
                    }
                }

                if (method == "HEAD") {
                    head()
                } else if (method == "GET") {
                    get()
                }
            }

            val response = client.newCall(okReqBuilder.build()).execute()
            openResponse = response
            // Redirect responses are closed and null is returned, so the WebView requests the URL
            // itself and follows the redirect.
            if (response.code in 300..399) {
                response.close()
                return null
            }

            // A missing Content-Type defaults to JSON. For example, "text/html;
            // charset=ISO-8859-1" gives mime text/html and charset ISO-8859-1; without a charset
            // parameter, utf-8 is used.
            val contentType = response.header("Content-Type") ?: "application/json"
            val mime = contentType.split(";").first().trim()
            val charset = Regex("charset=([\\w\\-]+)", RegexOption.IGNORE_CASE)
                .find(contentType)?.groupValues?.get(1) ?: "utf-8"

            val bodyStream = response.body?.byteStream()
            // The wrapper ties the response's lifetime to the stream, so closing the stream also
            // closes the response. When there is no body, the stream is null.
            val contentStream = bodyStream?.let { ResponseInputStream(it, response) }

            val statusCode = response.code
            // WebResourceResponse rejects an empty reason phrase, so codes outside this table get
            // a generic one; for example, 418 becomes "HTTP 418".
            val statusMessage = when (statusCode) {
                200 -> "OK"
                201 -> "Created"
                204 -> "No Content"
                301 -> "Moved Permanently"
                302 -> "Found"
                304 -> "Not Modified"
                400 -> "Bad Request"
                401 -> "Unauthorized"
                403 -> "Forbidden"
                404 -> "Not Found"
                429 -> "Too Many Requests"
                500 -> "Internal Server Error"
                502 -> "Bad Gateway"
                503 -> "Service Unavailable"
                else -> "HTTP ${response.code}"
            }

            val webResponse = WebResourceResponse(mime, charset, contentStream).apply {
                setStatusCodeAndReasonPhrase(response.code, statusMessage)
                // Only these caching and range headers are passed on, and all other backend
                // headers, cookies included, are dropped.
                responseHeaders = buildMap {
                    response.header("Cache-Control")?.let { put("Cache-Control", it) }
                    response.header("ETag")?.let { put("ETag", it) }
                    response.header("Last-Modified")?.let { put("Last-Modified", it) }
                    response.header("Content-Range")?.let { put("Content-Range", it) }
                    response.header("Accept-Ranges")?.let { put("Accept-Ranges", it) }

                    // CORS headers are added only for the local origin and echo it exactly,
                    // because a credentialed response may not use a wildcard origin.
                    if (origin != null) {
                        put("Access-Control-Allow-Origin", origin)
                        put("Vary", "Origin")
                        put("Access-Control-Allow-Credentials", "true")
                    }
                }
            }

            return webResponse

        } catch (e: Exception) {
            // Any exception, including one thrown while building the request, closes an opened
            // response and returns a generic 502 text body that carries no exception details.
            openResponse?.close()
            val msg = "Request failed due to an internal error.".toByteArray()
            val stream = ByteArrayInputStream(msg)
            return WebResourceResponse("text/plain", "utf-8", 502, "Bad Gateway", null, stream)
        }
    }
}
