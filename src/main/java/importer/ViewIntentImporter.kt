package importer

import android.content.Context
import android.net.Uri
import android.util.Log
import com.landeto.ePubReader.android.utils.BusProvider
import services.ServiceLocator
import storage.AppStorage
import storage.StorageManager
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Where the app keeps the files it brings in: books opened from other apps, users' data and the
 * media (assets) of downloaded assignments.
 */
object ViewIntentImporter {
    private const val TAG = "ViewIntentImporter"
    private const val STORAGE_NAME = "readAnywhere"
    private const val MEDIA_DIRECTORY = "media"

    /**
     * The app's storage folder: the AppStorage that ReaderApplication registers, or one of the same
     * name when none is registered yet.
     */
    @JvmStatic
    fun getDirectory(context: Context): File {
        val storage = ServiceLocator.get(AppStorage::class.java) ?: AppStorage(context, STORAGE_NAME)
        return storage.rootDirectory
    }

    /**
     * The folder that downloaded assets are kept in, made when missing.
     */
    @JvmStatic
    fun mediaDirectory(context: Context): File {
        val directory = File(getDirectory(context), MEDIA_DIRECTORY)
        if (!directory.isDirectory) {
            directory.mkdirs()
        }
        return directory
    }

    /**
     * An asset's path inside the media folder: a folder named by the asset id holding the file
     * under the last segment of its path (e.g. "a1", "/assets/img/x.png" gives "a1/x.png").
     */
    @JvmStatic
    fun assetRelativePath(assetId: String, assetPath: String): String {
        return assetId + File.separator + File(assetPath).name
    }

    /**
     * Copies a book opened from another app (ACTION_VIEW) into outDir on a background thread,
     * named after the last segment of its URI with ext (".epub" or ".epkg") as its extension,
     * closes the stream, and lists the library's books again. An existing file of that name is
     * replaced; a failed copy is logged and its partial file removed. Either way a
     * BookImportedEvent is posted on the app's bus.
     */
    @JvmStatic
    fun importFile(input: InputStream, uri: Uri, outDir: String, ext: String) {
        Thread({
            val directory = File(outDir)
            if (!directory.isDirectory) {
                directory.mkdirs()
            }
            val target = File(directory, fileName(uri, ext))
            try {
                input.use { source ->
                    target.outputStream().use { sink -> source.copyTo(sink) }
                }
                StorageManager.getInstance().loadDocuments(directory, true)
                BusProvider.post(BookImportedEvent(target, true))
            } catch (e: IOException) {
                Log.e(TAG, "Failed to import $uri", e)
                target.delete()
                BusProvider.post(BookImportedEvent(target, false))
            }
        }, "ViewIntentImporter").start()
    }

    /**
     * The URI's last segment without its extension and without characters a file name cannot
     * hold, plus ext; "book" plus ext when the URI names nothing usable.
     */
    private fun fileName(uri: Uri, ext: String): String {
        val base = (uri.lastPathSegment ?: "")
            .substringAfterLast('/')
            .substringAfterLast(':')
            .let { if (it.endsWith(ext, ignoreCase = true)) it.dropLast(ext.length) else it }
            .replace(Regex("[^A-Za-z0-9._ -]"), "_")
            .trim('.', ' ')
        return (base.ifEmpty { "book" }) + ext
    }
}
