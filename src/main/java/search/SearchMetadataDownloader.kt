package search

import android.util.Log
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * Downloads the search metadata archive of a book ([url]) to [file] on a background thread named
 * [tag] and unpacks it into the archive's folder (the book's search directory), where the reader's
 * search finds it. [title] names the book in the log.
 */
class SearchMetadataDownloader(
    private val tag: String,
    private val url: String?,
    private val file: File,
    private val title: String?
) {

    fun start() {
        if (url.isNullOrBlank()) {
            Log.w(TAG, "No search metadata to download for '$title'")
            return
        }
        Thread({ download(url) }, tag).start()
    }

    private fun download(url: String) {
        try {
            file.parentFile?.mkdirs()
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            unzip(file, file.parentFile ?: return)
        } catch (e: IOException) {
            Log.e(TAG, "Search metadata of '$title' not downloaded", e)
        } finally {
            // Only the unpacked metadata is kept.
            file.delete()
        }
    }

    private fun unzip(archive: File, destination: File) {
        val base = destination.canonicalFile
        ZipInputStream(archive.inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val target = File(base, entry.name).canonicalFile
                // An entry that would land outside the search directory is refused.
                if (!target.toPath().startsWith(base.toPath())) {
                    throw IOException("Archive entry outside the search directory: ${entry.name}")
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    target.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }

    companion object {
        private const val TAG = "SearchMetadataDownloader"
    }
}
