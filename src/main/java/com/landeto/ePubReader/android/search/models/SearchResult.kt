package com.landeto.ePubReader.android.search.models

/**
 * One hit of a text search: the spine document it is in, the chapter it belongs to, the text
 * around it, and which hit of the term in that document it is (0 for the first).
 */
class SearchResult(
    val term: String,
    val spineIndex: Int,
    val pkgIndex: Int,
    val chapterTitle: String,
    val snippet: String,
    /** Offset of the hit in the snippet. */
    val snippetMatchStart: Int,
    val searchResultIdx: Int
)
