package importer

import java.io.File

/**
 * Posted on the app's bus when ViewIntentImporter has finished with a book: imported tells
 * whether file now holds it.
 */
data class BookImportedEvent(val file: File, val imported: Boolean)
