/*
 * Models the kinds of study asset as a closed set of variants, each holding a content item and a
 * nullable download state. Flashcard and adaptive practice variants store a mutable progress
 * value; the others keep the interface defaults, reporting -1 and ignoring updates.
 */
package com.landeto.readerShellApp.avalon.ssAsset

import com.landeto.readerShellApp.models.contentItems.ContentItem

sealed class SSAsset: SSAssetDataItem {
    /**
     * Progress is a constructor property, so updating it changes equals and hashCode results.
     */
    data class SSFlashcard(override val assetContentItem: ContentItem, override var assetState: SSAssetState?, private var progress: Int): SSAsset() {
        override fun getProgress(): Int = progress

        override fun setProgress(progress: Int) {
            this.progress = progress
        }

        override fun resetProgress() {
            progress = 0
        }
    }

    data class SSStudyGuide(override val assetContentItem: ContentItem, override var assetState: SSAssetState?): SSAsset()
    data class SSAdaptivePractice(override val assetContentItem: ContentItem, override var assetState: SSAssetState?, private var progress: Int): SSAsset() {
        override fun getProgress(): Int = progress

        override fun setProgress(progress: Int) {
            this.progress = progress
        }

        override fun resetProgress() {
            progress = 0
        }
    }

    data class UnknownType(override val assetContentItem: ContentItem, override var assetState: SSAssetState? = null): SSAsset()
}
