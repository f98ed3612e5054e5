/*
 * List helpers that dump items one per line, test for an id equal to an item's hashed
 * cfiStringRef, and find the first item whose relativeFilePath contains a path with any '#'
 * fragment removed.
 */
package com.landeto.ePubReader.android.viewRenderer.infinitescroll

fun List<InfiniteScrollItem>.asString(): String {
    return buildString {
        this@asString.forEach { item ->
            appendLine(item.toString())
        }
    }
}

private fun cleanBaseFilePath(baseFilePath: String): String {
    // strip the fragment part following '#' from baseFilePath
    var _baseFilePath = baseFilePath
    if (baseFilePath.contains("#")) {
        // Cuts at the first '#', so "ch1.xhtml#p2" becomes "ch1.xhtml".
        val hashIndex = baseFilePath.indexOf("#")
        _baseFilePath = baseFilePath.substring(startIndex = 0, endIndex = hashIndex)
    }
    return _baseFilePath
}

fun List<InfiniteScrollItem>.containsItemWith(windowId: Long): Boolean {
    return this.any {
        // Same hash that the adapter's getItemId returns.
        val cfiRefInt = it.cfiStringRef.hashCode().toLong()
        cfiRefInt == windowId
    }
}

fun List<InfiniteScrollItem>.findItemFor(baseFilePath: String?): InfiniteScrollItem? {
    if (baseFilePath == null) return null

    val _baseFilePath = cleanBaseFilePath(baseFilePath)
    // Substring match, so the first containing item wins, and a null relativeFilePath never
    // matches.
    return this.firstOrNull { it: InfiniteScrollItem ->
        it.relativeFilePath?.contains(_baseFilePath) == true
    }
}

fun List<InfiniteScrollItem>.findWindowIdFor(baseFilePath: String?): String? {
    if (baseFilePath == null) return null

    val _baseFilePath = cleanBaseFilePath(baseFilePath)
    return this.findItemFor(_baseFilePath)?.windowId?.toString()

}
