package com.landeto.ePubReader.android.toc.viewControllers

/**
 * Which whole-book actions the table of contents offers in its menu. A host that manages the
 * book's chapters itself (an assignment) turns them all off.
 */
data class TopLevelTocOptionsConfig(
    /** Download every chapter not yet on the device. */
    val showDownloadAll: Boolean,
    /** Remove every downloaded chapter that can be removed. */
    val showDeleteAll: Boolean,
    /** Stop every download in progress. */
    val showCancelAll: Boolean,
    /** Close every opened chapter group. */
    val showCollapseAll: Boolean
) {
    companion object {
        /** All actions on: the plain reader's contents. */
        @JvmField
        val ALL = TopLevelTocOptionsConfig(true, true, true, true)
    }
}
