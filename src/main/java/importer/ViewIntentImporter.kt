package importer

import android.content.Context
import services.ServiceLocator
import storage.AppStorage
import java.io.File

/**
 * Where the app keeps the files it brings in: books opened from other apps, users' data and the
 * media (assets) of downloaded assignments.
 */
object ViewIntentImporter {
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
}
