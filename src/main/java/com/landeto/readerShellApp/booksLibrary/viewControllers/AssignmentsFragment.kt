package com.landeto.readerShellApp.booksLibrary.viewControllers

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import assignmentlist.AssignmentEntryListItem
import com.landeto.avalonSdk.internal.AvalonFlagParcelable
import com.landeto.common.view.downloadView.MheDownloadView
import com.landeto.ePubReader.android.utils.visibleOrGone
import com.landeto.readerShellApp.R
import com.landeto.readerShellApp.application.ReaderApplication
import com.landeto.readerShellApp.avalon.assignment.AdapterDataItem
import com.landeto.readerShellApp.avalon.assignment.AdapterHeaderItem
import com.landeto.readerShellApp.avalon.assignment.AdapterItem
import com.landeto.readerShellApp.avalon.assignment.AssignmentListAdapter
import com.landeto.readerShellApp.avalon.assignment.AssignmentSections
import com.landeto.readerShellApp.avalon.data.repository.AssignmentRepository
import com.landeto.readerShellApp.avalon.data.repository.AssignmentRepositoryImpl
import com.landeto.readerShellApp.avalon.views.AssignmentDownloadActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import result.UpdateResult
import session.SessionManager

/**
 * The Assignments tab of the library screen: the signed-in user's assignments as this device
 * keeps them (the repository's database, so the last list shows offline too), brought up to date
 * from the assignment service each time the tab is shown, each row with its download status and
 * completion state. It also hears how the user came back from an assignment: when the
 * assignment's progress could not be synced on the way out, it says so.
 */
class AssignmentsFragment : Fragment(), AssignmentListAdapter.OnInteraction {

    companion object {
        @JvmField
        val TAG: String = AssignmentsFragment::class.java.simpleName

        @JvmStatic
        fun newInstance() = AssignmentsFragment()
    }

    private var repository: AssignmentRepository? = null
    private val adapter = AssignmentListAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The library screen leaves when nobody is signed in; without a user there is no list.
        repository = SessionManager.getInstance().user?.let {
            AssignmentRepositoryImpl(ReaderApplication.getAssignmentDatabase(), it.id)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_assignments, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val repository = repository ?: return
        val emptyView = view.findViewById<TextView>(R.id.assignments_empty)
        view.findViewById<RecyclerView>(R.id.assignments_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@AssignmentsFragment.adapter
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    repository.getAssignmentList().collect { items ->
                        adapter.submitList(adapterItems(items))
                        emptyView.visibleOrGone(items.isEmpty())
                    }
                }
                launch { repository.getDownloads().collect { adapter.downloads = it } }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val result = repository.updateAssignmentList().first()
            if (result is UpdateResult.Failure) {
                // Offline or refused: the list stored on the device stays.
                Log.w(TAG, "Assignment list not updated: ${result.error.message}")
                emptyView.text = result.error.localizedMessage ?: getString(R.string.assignments_empty_message)
            }
            // Each row's completion state, read from the assessment state kept on the device.
            repository.updateCompletionStates()
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? LibraryView)?.sendAccessibilityFocus()
    }

    override fun onDestroy() {
        repository?.removeRepositoryCoroutineScope()
        super.onDestroy()
    }

    /** The To Do section (when it has any) and then the All section, each under its header. */
    private fun adapterItems(items: List<AssignmentEntryListItem>): List<AdapterItem> {
        val sections = AssignmentSections(items)
        val todo = sections.todoItems.map { AdapterDataItem(it, isTodo = true) }
        val all = sections.allItems.map { AdapterDataItem(it) }
        return (if (todo.isEmpty()) emptyList() else listOf(AdapterHeaderItem(getString(R.string.assignment_list_todo))) + todo) +
            AdapterHeaderItem(getString(R.string.assignment_list_all)) + all
    }

    /** A tapped row (or its finished download) opens the assignment through the download screen. */
    override fun onItemSelected(adapterItem: AdapterDataItem) {
        val item = adapterItem.assignmentEntryListItem
        AssignmentDownloadActivity.Parameters(item.entry, item.assignmentInfo, false).startActivity(requireContext())
    }

    override fun onCompletedClicked(mheDownloadView: MheDownloadView, adapterItem: AdapterDataItem) =
        onItemSelected(adapterItem)

    override fun onStartDownload(mheDownloadView: MheDownloadView, adapterItem: AdapterDataItem) {
        val repository = repository ?: return
        lifecycleScope.launch {
            repository.createDownload(adapterItem.assignmentEntryListItem) { error ->
                activity?.let { screen ->
                    screen.runOnUiThread {
                        Toast.makeText(screen, error.localizedMessage, Toast.LENGTH_LONG).show()
                        // The failed download's row is gone, also when the list never showed it:
                        // the tapped row, which set itself downloading, shows that.
                        adapter.refreshDownloadStates()
                    }
                }
            }
        }
    }

    override fun onStopDownload(mheDownloadView: MheDownloadView, adapterItem: AdapterDataItem) {
        adapterItem.contentId?.let { repository?.stopDownload(it) }
    }

    /**
     * The exit information Avalon returned with (its flag: the progress was synced). A failed
     * sync is reported; a successful one needs no word.
     */
    fun handleIntent(exitInfo: AvalonFlagParcelable?) {
        if (exitInfo != null && !exitInfo.flag && context != null) {
            Toast.makeText(context, R.string.assignments_sync_failed, Toast.LENGTH_LONG).show()
        }
    }
}
