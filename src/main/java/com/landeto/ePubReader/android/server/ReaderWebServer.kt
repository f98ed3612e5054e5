/*
 * Serves a book's files and bundled app assets over local HTTP, with one server per port kept in a
 * companion registry. The first segment of each request path picks the source. The literal
 * hardcoded_assets_path reads from the app's assets through a 25 MiB LRU cache. An integer key
 * looks up a directory registered with addHostDirectory and serves a file from it. serve answers
 * 404 until setBook has been called. Spine documents go through the injection helper into a full
 * response, other book files are streamed, and directory registrations are changed under the
 * instance lock and cleared by stopServer.
 */
package com.landeto.ePubReader.android.server

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.example.readerlib.R
import com.landeto.common.server.MHEWebServer
import com.landeto.ePubReader.android.dataprovider.AuthenticatedVideoUrlsHandler
import com.landeto.ePubReader.android.internal.AppData
import com.landeto.ePubReader.android.internal.ApplicationContextAware
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.CFI
import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import com.landeto.ePubReader.android.utils.HtmlTemplate
import com.landeto.ePubReader.android.viewRenderer.injectable.InjectableScript
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Response
import fi.iki.elonen.NanoHTTPD.Response.Status
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.util.HashMap

@Instrumented
class ReaderWebServer private constructor(portNumber: Int) : MHEWebServer(portNumber), ApplicationContextAware {

    companion object {
        private const val TAG = "ReaderWebServer"
        private val servers = HashMap<Int, ReaderWebServer>()

        /**
         * Returns the server already registered for the port, or creates and registers one; the
         * same port gives the same instance until stopServer removes it.
         */
        @JvmStatic
        fun getInstance(portNumber: Int) =
            servers[portNumber] ?: ReaderWebServer(portNumber).also { servers[portNumber] = it }
    }

    /**
     * Set through setBook; serve checks isInitialized and answers 404 while no book is set.
     */
    private lateinit var book: Book
    private val appData: AppData = AppData.instance()
    /**
     * Maps a directory key, the first path segment of a URL, to that directory's absolute path on
     * disk.
     */
    private val servedDirectories = SparseArray<String>()
    /**
     * Holds bundled asset bytes for hardcoded_assets_path requests, capped at 25 * 1024 * 1024 =
     * 26,214,400 bytes.
     */
    private val fileCache by lazy { SizeBasedLRUCache(25L * 1024 * 1024) }
    private val readerWebServerInjectionHelper = ReaderWebServerInjectionHelper(portNumber)
    /**
     * Built on first use because it needs the application context.
     */
    private val emptyHtmlTemplate by lazy { HtmlTemplate.getEmptyHtmlTemplate(applicationContext()) }

    init {
        servedDirectories.clear()
    }

    /**
     * For ["123", "Text", "ch1.html"] this gives "Text/ch1.html".
     */
    private fun buildRelativeUrl(pathComponents: List<String>): String {
        // extract relative file url from the path components
        return pathComponents.subList(1, pathComponents.size).joinToString("/")
    }

    /**
     * Returns null instead of throwing when the asset cannot be opened, and readFromFile turns
     * that null into an empty array.
     */
    private fun getAssetStream(assetFilePath: String): InputStream? {
        return try {
            applicationContext().assets.open(assetFilePath)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    private fun getUriPath(input: String): String? {
        return try {
            val encoded = input.replace(" ", "%20").replace("[", "%5B").replace("]", "%5D")
            val uri = URI.create(encoded)
            return uri.path
        } catch (e: IllegalArgumentException) {
            LogInstrumentation.e(TAG, "getUriPath() - input cannot be parsed into an URI")
            null
        }
    }

    private fun handleFileServing(uri: String, session: IHTTPSession): Response {
        //uri should be like: "/hostId/path/to/html"
        val components: List<String> = parseUriComponents(uri)
        // For "/123/Text/ch1.html" the key is "123" and the relative url is "Text/ch1.html".
        val pathHashId: String = components[0]
        val relativeUrl = buildRelativeUrl(components)

        return try {
            if (TextUtils.equals(pathHashId, "hardcoded_assets_path")) {
                serveHardcodedAssets(relativeUrl)
            } else {
                // A key that is not an integer throws NumberFormatException, and the catch below
                // turns it into a 404 with the empty HTML template.
                val urlRootDirHashcode = pathHashId.toInt()
                serveBookAssets(relativeUrl, urlRootDirHashcode)
            }
        } catch (e: Exception) {
            // Failures whose stack trace mentions favicon.ico are not printed, but every failure
            // still gets the 404.
            if(!e.stackTraceToString().contains("favicon.ico")) {
                e.printStackTrace()
            }
            newFixedLengthResponse(Status.NOT_FOUND, "text/html", emptyHtmlTemplate)
        }
    }

    private fun isFilePathValid(filePath: String): Boolean {
        return filePath.isNotEmpty() && File(filePath).exists()
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix check. Adding the
     * separator to the base keeps "/books/a" from matching "/books/ab/x". A null base, or an
     * IOException while resolving, counts as outside, and an empty base is taken as the filesystem
     * root.
     */
    private fun isInsideDirectory(baseDir: String?, file: File): Boolean {
        if (baseDir == null) return false
        return try {
            val base = File(baseDir.ifEmpty { File.separator }).canonicalFile
            val target = file.canonicalFile
            val basePath = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
            target.path == base.path || target.path.startsWith(basePath)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Resolves the url to a container path and asks for its CFI; the file counts as a spine item
     * only when that CFI is valid. This needs book to be set.
     */
    private fun isFileSpineItem(relativeUrl: String): Boolean {
        val relativePathToFile = NativeGlue.getPathFromUrl(relativeUrl, book.containerRef)
        val fileCFI = NativeGlue.getCFIFromPath(book.containerRef, relativePathToFile)
        return CFI.isValidCFI(fileCFI)
    }

    private fun parseUriComponents(uri: String): List<String> {
        // Splitting "/123/a.css" yields ["", "123", "a.css"], and drop(1) removes the empty piece
        // before the leading slash.
        val components = uri.split("/".toRegex()).drop(1)
        if(components.isEmpty()) {
            LogInstrumentation.d(TAG, "Empty Path Components for uri: $uri")
            return emptyList()
        }
        return components
    }

    private fun readFromFile(assetFilePath: String): ByteArray {
        val inputStream: InputStream? = getAssetStream(assetFilePath)
        // use closes the stream after reading; a null stream gives an empty array.
        return inputStream?.use { it.readBytes() } ?: ByteArray(0)
    }

    private fun respondBookNotInitialized(): Response {
        LogInstrumentation.e(TAG, "Failed to serve book, was it set?")
        return newFixedLengthResponse(Status.NOT_FOUND, "text/plain",
            applicationContext().getString(R.string.book_not_initialize))
    }

    private fun respondMalformedUrl(uri: String): Response {
        LogInstrumentation.e(TAG, "Empty Path Components for uri : $uri")
        return newFixedLengthResponse(Status.NOT_FOUND, "text/plain",
            applicationContext().getString(R.string.malformed_url))
    }

    private fun serveBookAssets(relativeUrl: String, rootDirectoryHash: Int): Response {
        // Read under the instance lock, as in addHostDirectory and removeHostDirectory. A key with
        // no registered directory gives null, which isInsideDirectory rejects, so the request ends
        // in a 404.
        val rootDir = synchronized(this) { servedDirectories.get(rootDirectoryHash) }
        val sb = TextUtils.join("/", arrayOf(rootDir, relativeUrl))
        val file = File(sb)

        // The containment check stops a relative url containing ".." from reaching files outside
        // the registered directory.
        if (file.exists() && isInsideDirectory(rootDir, file)) {

            val contentType: String = getContentTypeForFile(sb)
            val isSpineItem = isFileSpineItem(relativeUrl)

            // Spine documents are read into a string by the injection helper, using the book's
            // container and decryption data. Other files are streamed in chunks straight from
            // disk.
            return if (isSpineItem) {
                newFixedLengthResponse(
                    Status.OK,
                    contentType,
                    readerWebServerInjectionHelper.getStringFromFile(
                        file, relativeUrl,
                        book.containerRef,
                        book.decryption, applicationContext()
                    )
                )
            } else {
                newChunkedResponse(Status.OK, contentType, FileInputStream(sb))
            }
        }

        LogInstrumentation.e(TAG, "File not found for uri : $relativeUrl")
        return newFixedLengthResponse(Status.NOT_FOUND, "text/html", emptyHtmlTemplate)
    }

    private fun serveHardcodedAssets(relativeUrl: String): Response {
        // A hit is served from memory, while a miss reads the asset, stores it and then serves it.
        // An asset that cannot be opened gives an empty array, which is cached and served with
        // status OK and length 0.
        val assetEntry = fileCache.getEntry(relativeUrl)
        return if (null != assetEntry) {
            newFixedLengthResponse(
                Status.OK, getContentTypeForFile(relativeUrl),
                ByteArrayInputStream(assetEntry), assetEntry.size.toLong()
            )
        } else {
            val data = readFromFile(relativeUrl)
            fileCache.putEntry(relativeUrl, data)
            newFixedLengthResponse(
                Status.OK, getContentTypeForFile(relativeUrl),
                ByteArrayInputStream(data), data.size.toLong()
            )
        }
    }

    /**
     * This method adds a directory to the hosted directories list. Later the requests
     * sent to the web server will be serviced based with file located on this
     * directory based on the URLs.
     *
     * @param rootDirHash This dir hash code is used as an identifier for the future request (via http URLs)
     * @param dataAbsSrcPath the folder on the local file system
     */
    @Synchronized
    fun addHostDirectory(rootDirHash: Int, dataAbsSrcPath: String) {
        servedDirectories.put(rootDirHash, dataAbsSrcPath)
    }

    override fun applicationContext(): Context = appData.applicationContext()

    /**
     * Use the current state of the servedDirectories sparse array to get the file mapping of http path
     * @param input the path of the resource, e.g. "http://127.0.0.1:63810/<rootDirHash>/Themes/Dark/Dark.css"
     * @return the mapped path for the resource inside the served directory, e.g. "<servedDirectory>/Themes/Dark/Dark.css", or null if the file does not exist
     */
    fun getFilePathFromHttpPath(input: String): String? {
        // Returns null until a book is set. Only the current data source's directory is searched,
        // under the hash of its expanded path, which is the same key used as the first segment of
        // served URLs.
        if (::book.isInitialized) {
            val str = book.currentDataSource.expandedFileAbsPath
            val key = str.hashCode()
            val searchString = "/$key/"
            val path = getUriPath(input)
            if (path?.contains(searchString) == true) {
                val startIndex = path.indexOf(searchString)
                // For path "/555/Themes/Dark.css" with key 555, searchString is "/555/" and the
                // suffix is "Themes/Dark.css".
                val suffix = path.substring(startIndex + searchString.length, path.length)
                val expandedFilePath = servedDirectories.get(key) + "/" + suffix
                // The path is returned only when the file exists and still lies inside the served
                // directory after canonical resolution.
                if (isFilePathValid(expandedFilePath) &&
                    isInsideDirectory(servedDirectories.get(key), File(expandedFilePath))) {
                    return servedDirectories.get(key) + "/" + suffix
                }
            }
        }
        return null
    }

    /**
     * This method removes a directory from the hosted directories list.
     *
     * @param rootDirHash the hash code of the root dir to be removed.
     */
    @Synchronized
    fun removeHostDirectory(rootDirHash: Int) {
        servedDirectories.remove(rootDirHash)
    }

    override fun serve(session: IHTTPSession): Response? {
        val uri = (session as NanoHTTPD.HTTPSession).uri
        // The book check comes first, so before setBook every request gets the not-initialized
        // 404, even one with an empty uri.
        return if(!::book.isInitialized) {
            respondBookNotInitialized()
        } else if(uri.isEmpty()){
            respondMalformedUrl(uri)
        } else {
            handleFileServing(uri, session)
        }
    }

    @Synchronized
    fun setAuthenticatedVideoUrlsHandler(videoUrlsHandler: AuthenticatedVideoUrlsHandler){
        readerWebServerInjectionHelper.setVideoUrlsHandler(videoUrlsHandler)
    }

    @Synchronized
    fun setBook(currentBook: Book) {
        // Both this server and its injection helper get the new book under the same lock.
        book = currentBook
        readerWebServerInjectionHelper.setBook(currentBook)
    }

    @Synchronized
    fun setInjectableScripts(injectables : Array<InjectableScript>) {
        readerWebServerInjectionHelper.setInjectables(injectables)
    }

    override fun stopServer() {
        // Clears the registrations and drops this port from the registry, so a later getInstance
        // for the port builds a new server.
        servedDirectories.clear()
        servers.remove(listeningPort)
        super.stopServer()
    }

}
