package com.landeto.readerShellApp.avalon.ssAsset

import com.landeto.readerShellApp.models.contentItems.ContentItem

interface SSAssetDataItem {
    val assetContentItem: ContentItem
    var assetState: SSAssetState?

    // Assets without progress tracking report -1 and ignore updates.
    fun getProgress(): Int = -1

    fun setProgress(progress: Int) { }

    /**
     * Reset is also a no-op here, so an untracked asset still reports -1, not 0.
     */
    fun resetProgress() { }
}
