/*
 * Builds the contents list from the book of the reader screen's RendererPresenter: onCreateView
 * turns each data source into a group, binds the adapter and registers one shared transaction
 * listener on every source. Menu actions pick data sources by transaction state, act on them, then
 * rebind the rows. onDestroyView must remove the listener from those same sources, which is why
 * the book is kept in a field.
 */
package com.landeto.ePubReader.android.toc.viewControllers

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import com.example.readerlib.R
import com.landeto.ePubReader.android.base.BaseSDKFragment
import com.landeto.ePubReader.android.internal.DataSourceTransactionCallback
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.DataSourceContainer
import com.landeto.ePubReader.android.models.TransactionState
import com.landeto.ePubReader.android.toc.adapters.TocExpandableAdapter
import com.landeto.ePubReader.android.toc.viewModels.TocGroupViewModel
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter

/**
 * The book's table of contents as a fragment of the reader screen: one group per chapter package,
 * each with its download control and, once downloaded, its entries, and a menu of whole-book
 * actions. A picked entry is posted as TocItemClickedEvent, which the reader screen shows.
 */
class TopLevelTocFragment : BaseSDKFragment() {

    /**
     * Null before onCreateView and after onDestroyView; every use goes through ?. so nothing runs
     * outside that span.
     */
    private var adapter: TocExpandableAdapter? = null
    /**
     * Set in onCreateView; until then onTocOption returns false and onDestroyView removes nothing.
     */
    private var book: Book? = null

    /** Rebinds the rows as chapters download, finish or stop. */
    private val transactionListener = object : DataSourceTransactionCallback {
        // The three callbacks ignore which container changed and rebind every row.
        override fun onTransactionInProgress(dataSourceContainer: DataSourceContainer) {
            adapter?.notifyDataSetChanged()
        }

        override fun onTransactionFinished(dataSourceContainer: DataSourceContainer) {
            adapter?.notifyDataSetChanged()
        }

        override fun onTransactionCancelled(dataSourceContainer: DataSourceContainer) {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_top_level_toc, container, false)
        val listView = root.findViewById<ExpandableListView>(R.id.toc_expandable_list)
        val presenter = RendererPresenter.fromContext(requireActivity())
        val book = presenter.book
        this.book = book
        val groups = ArrayList<TocGroupViewModel>()
        // Groups follow the order of book.dataSources, so group position i is the i-th data
        // source.
        for (dataSource in book.dataSources) {
            groups.add(TocGroupViewModel().apply {
                title = dataSource.dataSrcTitle
                this.dataSource = dataSource
            })
            // The same listener object goes on every source, so onDestroyView can remove that one
            // object from each.
            dataSource.addTransactionStateUIListener(transactionListener)
        }
        adapter = TocExpandableAdapter(requireActivity(), groups, listView, book)
        listView.setAdapter(adapter)
        setupMenu(presenter.customizationManager().topLevelTocOptionsConfig())
        return root
    }

    private fun setupMenu(config: TopLevelTocOptionsConfig) {
        // Tied to the view's lifecycle at RESUMED: the items are there while the view is resumed,
        // and the provider is dropped when the view is destroyed.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.top_level_toc_menu, menu)
                // findItem returns null for an id the menu lacks, and ?. skips it.
                menu.findItem(R.id.toc_download_all)?.isVisible = config.showDownloadAll
                menu.findItem(R.id.toc_delete_all)?.isVisible = config.showDeleteAll
                menu.findItem(R.id.toc_cancel_all)?.isVisible = config.showCancelAll
                menu.findItem(R.id.toc_collapse_all)?.isVisible = config.showCollapseAll
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean = onTocOption(menuItem.itemId)
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun onTocOption(itemId: Int): Boolean {
        val sources = book?.dataSources ?: return false
        when (itemId) {
            // Only chapters not yet started are fetched, so a repeated tap starts no second
            // download of a chapter in progress or done.
            R.id.toc_download_all -> sources.filter { it.transactionState == TransactionState.NOT_STARTED }.forEach { it.fetch() }
            R.id.toc_delete_all -> {
                // Taken once, before any deletion changes the states.
                val downloaded = sources.filter { it.transactionState == TransactionState.COMPLETE }
                downloaded.filter { it.dataSource.canDeleteFetchedData() }.forEach {
                    it.dataSource.deleteFetchedData()
                    // Returns the chapter to not downloaded, as a long press does.
                    it.dataSource.onTransactionCancelled()
                }
                // Shown once, whatever the count, if any downloaded chapter whose source refuses
                // deletion is still COMPLETE; with three downloaded chapters of which one cannot
                // be deleted, two are removed and one alert appears.
                if (downloaded.any { !it.dataSource.canDeleteFetchedData() && it.transactionState == TransactionState.COMPLETE }) {
                    showCannotDeleteAlert()
                }
            }
            // Stops only downloads in progress; other states are left alone.
            R.id.toc_cancel_all -> sources.filter { it.transactionState == TransactionState.PROCESSING }.forEach { it.cancelDownload() }
            // view is null once the view is destroyed, and then nothing is collapsed; otherwise
            // groups 0 until groupCount are closed one by one.
            R.id.toc_collapse_all -> view?.findViewById<ExpandableListView>(R.id.toc_expandable_list)?.let { list ->
                for (i in 0 until (adapter?.groupCount ?: 0)) list.collapseGroup(i)
            }
            else -> return false
        }
        // Reached for every handled action; unknown ids returned false above without a rebind.
        adapter?.notifyDataSetChanged()
        return true
    }

    /** Tells the learner some downloaded chapters stay on the device. */
    private fun showCannotDeleteAlert() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.toc_cannot_delete_chapter)
            .setPositiveButton(android.R.string.ok) { dialog, which -> dismissDownloadAlert(dialog, which) }
            .show()
    }

    override fun onDestroyView() {
        // Removes the listener from the same sources it was added to in onCreateView, before the
        // adapter is dropped.
        book?.dataSources?.forEach { it.removeTransactionStateUIListener(transactionListener) }
        adapter = null
        super.onDestroyView()
    }

    companion object {
        /** The OK button of the alert about downloaded chapters. */
        @JvmStatic
        fun dismissDownloadAlert(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
