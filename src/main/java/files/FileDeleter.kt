package files

import java.io.File
import java.io.IOException

/**
 * Deletes a file or a folder with all it holds. A path that is already gone counts as deleted.
 */
class FileDeleter(private val file: File) {

    /** @throws IOException when something could not be removed. */
    @Throws(IOException::class)
    fun delete() {
        if (!file.exists()) return
        if (!file.deleteRecursively()) {
            throw IOException("Could not delete ${file.absolutePath}")
        }
    }
}
