package com.landeto.ePubReader.android.viewRenderer.infinitescroll

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.CFI
import com.landeto.ePubReader.android.models.DataSourceContainer
import com.landeto.ePubReader.android.models.TransactionState
import com.landeto.ePubReader.android.nativeGlue.SafeNative
import com.landeto.ePubReader.android.utils.Constants

/**
 * Adapter for [InfiniteScrollFragment] holding data source `InfiniteScrollItem`.
 */
class InfiniteScrollAdapter(
    fragmentActivity: FragmentActivity,
    private val book: Book,
    private val webServerPortNumber: Int,
    private val getCurrentPosition: () -> Int,
) : FragmentStateAdapter(fragmentActivity) {
    private val delegate = InfiniteScrollEPubViewDelegate()
    private val eventListener = InfiniteScrollWebViewClientEvtListener()

    /**
     * Returns null when the container has no expanded path. Otherwise the path is the localhost
     * URL plus the path's hashCode, so equal paths always map to the same URL.
     */
    private fun buildBasePath(container: DataSourceContainer): String? {
        return container.expandedFileAbsPath?.let {
            "${Constants.getLocalHostWithPort(webServerPortNumber)}${it.hashCode()}"
        }
    }

    companion object {
        /**
         * Passing false jumps straight to the item without a smooth-scroll animation.
         */
        private fun ViewPager2.setCurrentItemNow(item: Int) {
            return setCurrentItem(item, false)
        }

        private fun ViewPager2.postCurrentItem(item: Int) {
            // Deferred with post so the jump runs after the pager has handled the adapter's change
            // notifications.
            post { setCurrentItemNow(item) }
        }
    }

    /**
     * AsyncListDiffer computes the diff off the main thread. It then dispatches the changes to
     * this adapter through AdapterListUpdateCallback.
     */
    private val differ: AsyncListDiffer<InfiniteScrollItem> =
        AsyncListDiffer(
            AdapterListUpdateCallback(this),
            AsyncDifferConfig.Builder(InfiniteScrollDiffCallback())
                .build(),
        )

    class InfiniteScrollDiffCallback : DiffUtil.ItemCallback<InfiniteScrollItem>() {

        override fun areItemsTheSame(
            oldItem: InfiniteScrollItem,
            newItem: InfiniteScrollItem
        ): Boolean {
            // Items are matched by package index. Any other field change is handled as a content
            // change by areContentsTheSame.
            return oldItem.container.packageIndex == newItem.container.packageIndex
        }

        override fun areContentsTheSame(
            oldItem: InfiniteScrollItem,
            newItem: InfiniteScrollItem
        ): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Find the new position for chapter for which items got updated.
     *
     * @param currentPosition Currently selected position for pager
     * @param old List of old items
     * @param new List of new items
     * @return Position for the current chapter
     */
    private fun calculateNewPositionForUpdatedItems(
        currentPosition: Int,
        old: List<InfiniteScrollItem>,
        new: List<InfiniteScrollItem>
    ): Int {
        val oldCurrent = old.getOrNull(currentPosition)
        val oldCurrentPkgIndex = oldCurrent?.packageIndex
        val oldCurrentPkgItemCount = old.count { it.packageIndex == oldCurrentPkgIndex }
        val newCurrentPkgItemCount = new.count { it.packageIndex == oldCurrentPkgIndex }
        // The current package gained items, so jump to its first item. Example: old [A,B,C] at 1
        // and new [A,B,B,B,C] gives 1.
        if (newCurrentPkgItemCount > oldCurrentPkgItemCount) {
            return new.indexOfFirst {
                it.packageIndex == oldCurrentPkgIndex
            }.coerceIn(0, new.size - 1)
        }
        // This is the position of the current item within its own package, counted in the old
        // list.
        val currentPkgItemOffset =
            old.subList(0, currentPosition).count { it.packageIndex == oldCurrentPkgIndex }

        val firstOfCurrentPackageIndex = new.indexOfFirst { it.packageIndex == oldCurrentPkgIndex }
        // The current package is gone from the new list, so fall back to the start.
        if (firstOfCurrentPackageIndex < 0) {
            return 0
        }
        val itemIndex = firstOfCurrentPackageIndex + currentPkgItemOffset
        val lastOfCurrentPackageIndex =
            new.indexOfLast { it.packageIndex == oldCurrentPkgIndex }
                .let { if (it >= 0) it else new.size - 1 }

        // Keeps the offset but clamps it to the package's last item. Example: old [A,B,B,B,C] at 3
        // is offset 2; new [A,B,B,C] gives 1+2=3, which is clamped to 2.
        return itemIndex.coerceAtMost(maximumValue = lastOfCurrentPackageIndex)
    }

    /**
     * This must hash the same way as getItemId. Otherwise FragmentStateAdapter may drop or keep
     * the wrong fragments.
     */
    override fun containsItem(itemId: Long): Boolean {
        return differ.currentList.containsItemWith(itemId)
    }

    override fun createFragment(position: Int): Fragment {
        val item = differ.currentList[position]
        return InfiniteScrollFragment.createInstance(
            basePath = buildBasePath(container = item.container),
            chapterTitle = item.chapterTitle,
            delegate = delegate,
            eventListener = eventListener,
            packageIndex = item.container.packageIndex,
            relativePath = item.relativeFilePath,
            cfiStringRep = item.cfiStringRef,
            // Render the view for items placed before the current position
            shouldScrollToBottom = position < getCurrentPosition()
        )
    }

    /**
     * Finds the index of the list item representing the given [CFI]
     * @param cfi The [CFI] to find the list item index for
     * @return index within the data set for the item
     */
    fun findItemIndexForCfi(cfi: CFI): Int? {
        val pkgIndex = SafeNative.getPkgIndexForLocation(book.containerRef, cfi.cfiRef)
        val container = book.dataSources[pkgIndex] as DataSourceContainer
        val item =
            when (container.transactionState) {
                // Find item with expected pkgIndex since processing of the package has not started
                TransactionState.NOT_STARTED -> {
                    // Packages that have not started are matched by package index alone.
                    differ.currentList.firstOrNull {
                        it.container.packageIndex == container.packageIndex
                    }
                }

                else -> {
                    val basePath = (SafeNative.getBasePathFromCfi(
                        container = book.containerRef,
                        cfi = cfi.cfiRef
                    )) ?: return null
                    differ.currentList.findItemFor(baseFilePath = basePath)
                }
            }

        // Returns null when no item matches.
        return item?.let(differ.currentList::indexOf)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * Ids come from cfiStringRef, so a fragment keeps its id when its item moves.
     */
    override fun getItemId(position: Int): Long {
        return differ.currentList[position].cfiStringRef.hashCode().toLong()
    }

    /**
     * Update data source with the new items
     * @param newItems List of the items as data source
     * @param viewPager Instance of the ViewPager
     */
    fun submitItems(newItems: List<InfiniteScrollItem>, viewPager: ViewPager2) {
        // The position is read before submitList, while the pager still points into the old list.
        val current = getCurrentPosition()

        val updatedPosition = calculateNewPositionForUpdatedItems(
            currentPosition = current,
            old = differ.currentList,
            new = newItems
        )
        // The callback runs once the new list is committed and the adapter notified. It restores
        // the recomputed position.
        return differ.submitList(newItems) {
            // Make sure current item isn't clobbered
            viewPager.postCurrentItem(updatedPosition)
        }
    }
}
