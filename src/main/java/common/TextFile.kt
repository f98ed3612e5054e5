package common

import java.io.File

/**
 * A UTF-8 text file read or written whole, such as the per-user assignment cache.
 */
class TextFile(val file: File) {

    /** The whole text of the file. */
    fun read(): String = file.readText(Charsets.UTF_8)

    /** Replaces the file's text, creating its folder first when needed. */
    fun write(text: String) {
        file.parentFile?.mkdirs()
        file.writeText(text, Charsets.UTF_8)
    }
}
