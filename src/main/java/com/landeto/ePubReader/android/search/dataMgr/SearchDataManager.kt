package com.landeto.ePubReader.android.search.dataMgr

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.landeto.ePubReader.android.events.SearchCompleteEvent
import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import com.landeto.ePubReader.android.search.models.SearchResult
import com.landeto.ePubReader.android.server.decryptBytes
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.Executors

/**
 * Text search of the chapters of the book that are on the device. A search runs in the
 * background, keeps its hits in the book's search folder (so the search screen shows them again
 * when it reopens) and posts SearchCompleteEvent on the main thread.
 */
class SearchDataManager(private val rendererPresenter: RendererPresenter) {

    /** The hits of the last search, as last loaded or found. */
    @Volatile
    var results: List<SearchResult> = emptyList()
        private set

    private val mainHandler = Handler(Looper.getMainLooper())

    private val resultsFile: File?
        get() = rendererPresenter.book.searchDir?.let { File(it, RESULTS_FILE) }

    /** Reads back the hits of the last search of this book; empty when there was none. */
    fun loadResults(): List<SearchResult> {
        val file = resultsFile
        results = if (file != null && file.isFile) {
            try {
                parse(JSONObject(file.readText()))
            } catch (e: Exception) {
                Log.w(TAG, "Unreadable search results in $file", e)
                emptyList()
            }
        } else {
            emptyList()
        }
        return results
    }

    /** Searches the chapters on the device for query (ignoring case); blank queries find nothing. */
    fun search(query: String) {
        val term = query.trim()
        EXECUTOR.execute {
            val found = if (term.isEmpty()) emptyList() else findAll(term)
            store(term, found)
            results = found
            mainHandler.post { BusProvider.post(SearchCompleteEvent()) }
        }
    }

    private fun findAll(term: String): List<SearchResult> {
        val book = rendererPresenter.book
        val containerRef = book.containerRef
        val found = mutableListOf<SearchResult>()
        for (document in NativeGlue.getSpineDocuments(containerRef)) {
            if (found.size >= MAX_RESULTS) break
            val text = try {
                val bytes = decryptBytes(document.file.readBytes(), containerRef, document.path, book.decryption) ?: continue
                plainText(String(bytes, Charsets.UTF_8))
            } catch (e: Exception) {
                Log.w(TAG, "Cannot read ${document.path} for search", e)
                continue
            }
            val chapterTitle = book.getDataSrc(document.pkgIndex)?.dataSrcTitle.orEmpty()
            var from = 0
            var hitIndex = 0
            while (found.size < MAX_RESULTS) {
                val at = text.indexOf(term, from, ignoreCase = true)
                if (at < 0) break
                val start = (at - SNIPPET_CONTEXT).coerceAtLeast(0)
                val end = (at + term.length + SNIPPET_CONTEXT).coerceAtMost(text.length)
                found.add(SearchResult(term, document.spineIndex, document.pkgIndex, chapterTitle,
                    text.substring(start, end), at - start, hitIndex))
                hitIndex++
                from = at + term.length
            }
        }
        return found
    }

    private fun store(term: String, found: List<SearchResult>) {
        val file = resultsFile ?: return
        try {
            file.parentFile?.mkdirs()
            val array = JSONArray()
            found.forEach {
                array.put(JSONObject()
                    .put("term", it.term).put("spineIndex", it.spineIndex).put("pkgIndex", it.pkgIndex)
                    .put("chapterTitle", it.chapterTitle).put("snippet", it.snippet)
                    .put("snippetMatchStart", it.snippetMatchStart).put("searchResultIdx", it.searchResultIdx))
            }
            file.writeText(JSONObject().put("query", term).put("results", array).toString())
        } catch (e: Exception) {
            Log.w(TAG, "Cannot keep search results in $file", e)
        }
    }

    private fun parse(json: JSONObject): List<SearchResult> {
        val array = json.optJSONArray("results") ?: return emptyList()
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            SearchResult(o.getString("term"), o.getInt("spineIndex"), o.getInt("pkgIndex"),
                o.optString("chapterTitle"), o.getString("snippet"), o.getInt("snippetMatchStart"),
                o.getInt("searchResultIdx"))
        }
    }

    companion object {
        private const val TAG = "SearchDataManager"
        private const val RESULTS_FILE = "lastSearchResults.json"
        private const val MAX_RESULTS = 500
        /** Characters of text kept on each side of a hit. */
        private const val SNIPPET_CONTEXT = 40
        private val EXECUTOR = Executors.newSingleThreadExecutor()
        private val TAGS = Regex("<[^>]*>")
        private val HEAD = Regex("(?is)<head.*?</head>|<script.*?</script>|<style.*?</style>")
        private val BLANKS = Regex("\\s+")

        /** The text a reader sees in an XHTML page: markup dropped, entities decoded, blanks joined. */
        @JvmStatic
        fun plainText(xhtml: String): String {
            val noMarkup = TAGS.replace(HEAD.replace(xhtml, " "), " ")
            val decoded = noMarkup.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&")
            return BLANKS.replace(decoded, " ").trim()
        }
    }
}
