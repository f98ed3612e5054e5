package com.landeto.ePubReader.android.models

/**
 * One entry of a package's table of contents: its label, the location it opens (a CFI ref), the
 * file it names (relative to the package folder, possibly with a "#fragment") and its sub-entries.
 */
class TocNode(
    val label: String,
    val cfiRef: Long,
    val href: String?,
    val children: List<TocNode>
)

/** This entry followed by all of its descendants, depth first. */
fun TocNode.getFlattened(): List<TocNode> = listOf(this) + children.flatMap { it.getFlattened() }

/** The file of the entry without its fragment, or null when the entry names no file. */
fun TocNode.getRelativeFilePath(): String? = href?.substringBefore('#')?.takeIf { it.isNotEmpty() }
