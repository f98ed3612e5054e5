package com.landeto.ePubReader.android.pageSpread.viewControllers

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.CFI
import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import com.landeto.ePubReader.android.pageSpread.models.PageSpreadSpineItemLandscape
import com.landeto.ePubReader.android.pageSpread.models.PageSpreadSpineItemPortrait
import com.landeto.ePubReader.android.pageSpread.models.PageSpreadViewPagerItem
import com.landeto.ePubReader.android.pageSpread.presenter.PageSpreadPresenter
import com.landeto.ePubReader.android.utils.Constants

/**
 * The spreads of a fixed-layout book, one PageSpreadRendererFragment each: every spine document
 * of a chapter on the device is a page (its url on the reader's web server); a chapter not on the
 * device yet is one page without url, which offers its download. In landscape two pages make a
 * spread. Items are known by their start location, so refreshed spreads are made anew.
 */
class PageSpreadAdapter(activity: FragmentActivity, private val book: Book) : FragmentStateAdapter(activity) {

    private var spreads: List<PageSpreadViewPagerItem> = emptyList()

    /** Builds the spreads again from the chapters as they are on the device now. */
    @SuppressLint("NotifyDataSetChanged")
    fun refresh(landscape: Boolean) {
        val ref = book.containerRef
        val documents = NativeGlue.getSpineDocuments(ref)
        val pages = book.dataSources.flatMap { container ->
            val index = container.packageIndex
            val base = container.expandedFileAbsPath?.hashCode()?.let { "${Constants.getLocalHostWithPort(book.webServerPortNumber)}$it" }
            if (base != null && book.isDataSourceAtIndexAvailable(index)) {
                documents.filter { it.pkgIndex == index }
                    .map { PageSpreadSpineItemPortrait(index, NativeGlue.getCFIForSpineDocument(ref, it), "$base/${it.path}") }
            } else {
                listOf(PageSpreadSpineItemPortrait(index, NativeGlue.getCFIFromSpineIndex(ref, NativeGlue.firstSpineIndexOf(ref, index)), null))
            }
        }
        spreads = if (landscape) pages.chunked(2).map { if (it.size == 2) PageSpreadSpineItemLandscape(it[0], it[1]) else it[0] } else pages
        notifyDataSetChanged()
    }

    /** The start location of the spread at position. */
    fun cfiRefAt(position: Int): Long? = spreads.getOrNull(position)?.let { PageSpreadPresenter.getSpreadCfiRef(it) }

    /** The position of the spread holding the spine item of cfi, or null. */
    fun indexOf(cfi: CFI): Int? {
        val spine = NativeGlue.getSpineFromCfi(cfi.cfiRef)
        return spreads.indexOfFirst { spread ->
            val pages = if (spread is PageSpreadSpineItemLandscape) listOf(spread.leftItem, spread.rightItem) else listOf(spread as PageSpreadSpineItemPortrait)
            pages.any { NativeGlue.getSpineFromCfi(it.primaryCfiRef) == spine }
        }.takeIf { it >= 0 }
    }

    override fun getItemCount(): Int = spreads.size

    override fun getItemId(position: Int): Long = PageSpreadPresenter.getSpreadCfiRef(spreads[position])

    override fun containsItem(itemId: Long): Boolean = spreads.any { PageSpreadPresenter.getSpreadCfiRef(it) == itemId }

    override fun createFragment(position: Int): Fragment = PageSpreadRendererFragment().apply {
        arguments = Bundle().apply { putParcelable(ITEM_KEY, spreads[position]) }
    }

    companion object {
        /** The argument PageSpreadRendererFragment reads its spread from. */
        const val ITEM_KEY = "PAGE_SPREAD_VIEW_PAGER_ITEM_KEY"
    }
}
