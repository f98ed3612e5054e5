package com.landeto.ePubReader.android.pageSpread.viewControllers

import android.os.Handler
import android.os.Looper
import com.landeto.common.view.downloadView.MheCircularProgressBar
import com.landeto.ePubReader.android.internal.DataSourceTransactionCallback
import com.landeto.ePubReader.android.models.DataSourceContainer

/**
 * Follows the download of the chapter of one page slot of a spread (0 = left page, 1 = right
 * page, 2 = the single portrait page) and keeps that slot's download controls in step: the
 * progress ring while it runs, the placeholder removed when it is done, the start control back
 * when it is cancelled.
 */
class ChapterDownloadCallback(private val fragment: PageSpreadRendererFragment, private val slot: Int) :
    DataSourceTransactionCallback {

    /** The page index the fragment uses for this slot (1 = right, 2 = left, 3 = portrait). */
    private val pageIndex: Int
        get() = when (slot) {
            0 -> 2
            1 -> 1
            else -> 3
        }

    private val progressBar: MheCircularProgressBar?
        get() = when (slot) {
            0 -> fragment.leftDownloadProgress
            1 -> fragment.rightDownloadProgress
            else -> fragment.downloadProgress
        }

    override fun onTransactionInProgress(dataSourceContainer: DataSourceContainer) {
        if (fragment.view == null) return
        progressBar?.progress = dataSourceContainer.transactionProgress.toFloat()
    }

    override fun onTransactionFinished(dataSourceContainer: DataSourceContainer) {
        stopListening(dataSourceContainer)
        if (fragment.view == null) return
        fragment.updateDownloadControls(pageIndex, false)
        PageSpreadRendererFragment.resetDownloadPages(fragment, pageIndex)
    }

    // Keeps listening: the start control may begin the download again.
    override fun onTransactionCancelled(dataSourceContainer: DataSourceContainer) {
        if (fragment.view == null) return
        fragment.updateDownloadControls(pageIndex, false)
    }

    // The container is walking its listener list when it calls back, so leave it afterwards.
    private fun stopListening(dataSourceContainer: DataSourceContainer) {
        Handler(Looper.getMainLooper()).post { dataSourceContainer.removeTransactionStateUIListener(this) }
    }
}
