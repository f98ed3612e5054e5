/*
 * Shows a RecyclerView list of section headers and assignment rows, each row holding a title, type
 * label, dates, completion state and a download control. Rows arrive through submitList and are
 * matched by DiffCallback. The downloads property is set separately: it writes progress into the
 * matching AdapterDataItem objects in place and asks for those rows to be rebound. When an
 * assignment row binds, it looks up its DownloadItem by id in downloads through a lambda. Row taps
 * and download-control taps are passed on through OnInteraction.
 */
package com.landeto.readerShellApp.avalon.assignment

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.common.view.downloadView.MheDownloadView
import com.landeto.readerShellApp.R
import com.landeto.readerShellApp.avalon.download.DownloadItem
import com.landeto.readerShellApp.avalon.download.getDownloadItemOrNull

import com.landeto.ePubReader.android.utils.visibleOrGone
import com.landeto.readerShellApp.databinding.AssignmentListHeaderBinding
import com.landeto.readerShellApp.databinding.AssignmentListItemBinding

import kotlin.properties.Delegates

import state.AssignmentCompletionState

@SuppressLint("NotifyDataSetChanged")
class AssignmentListAdapter(private val onInteraction: OnInteraction) :
    ListAdapter<AdapterItem, RecyclerView.ViewHolder>(DiffCallback()) {

    companion object {
        private val TAG = AssignmentListAdapter::class.java.simpleName
    }

    // Each new list updates the matching rows; a shorter list refreshes everything.
    var downloads: List<DownloadItem> by Delegates.observable(
        listOf()
    ) { _, old, downloadItemsList ->
        downloadItemsList.forEach { updateDownloadState(it) }
        // A shorter list means some downloads disappeared, and updateDownloadState only touches
        // rows that still have a DownloadItem, so every row is rebound to drop stale download
        // state.
        if (downloadItemsList.size < old.size) {
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is RowType.value, and onCreateViewHolder turns it back into a RowType by
        // indexing RowType.values(), so each value must equal its ordinal.
        return when (getItem(position)) {
            is AdapterDataItem -> RowType.ASSIGNMENT.value
            is AdapterHeaderItem -> RowType.HEADER.value
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = currentList[position]) {
            is AdapterHeaderItem -> (holder as AssignmentHeaderViewHolder).bind(item)
            is AdapterDataItem -> (holder as AssignmentViewHolder).bind(item) {
                // The lookup is a lambda, so the row reads downloads when it binds rather than
                // when the item was built.
                downloads.getDownloadItemOrNull(item.id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (RowType.values()[viewType]) {
        RowType.HEADER -> {
            val binding = AssignmentListHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            AssignmentHeaderViewHolder(binding)
        }
        RowType.ASSIGNMENT -> {
            val binding = AssignmentListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            AssignmentViewHolder(binding, onInteraction)
        }
    }

    private fun getIndexOfItemById(
        id: String
    ): Int {
        // Returns -1 when no assignment row has this id, and -1 is also RecyclerView.NO_POSITION;
        // header rows never match.
        return currentList.indexOfFirst { adapterItem ->
            adapterItem is AdapterDataItem && adapterItem.assignmentEntryListItem.entry.id == id
        }
    }

    fun updateDownloadState(downloadItem: DownloadItem) {
        val index = getIndexOfItemById(
            id = downloadItem.assignmentId,
        )
        if (index != RecyclerView.NO_POSITION) {
            (currentList[index] as? AdapterDataItem)?.apply {
                contentId = downloadItem.contentId
                downloadPercentage = downloadItem.progress.coerceIn(0, 100)
            }
            notifyItemChanged(index)
        }
    }

    /**
     * Rebinds every row, so each one reads downloads again through its provider lambda.
     */
    fun refreshDownloadStates() {
        this.notifyDataSetChanged()
    }

    class AssignmentViewHolder(
        private val binding: AssignmentListItemBinding, val onInteraction: OnInteraction
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Set on every bind; because holders are recycled, it refers to the item bound most
         * recently.
         */
        var currentItem: AdapterDataItem? = null

        fun bind(
            adapterItem: AdapterDataItem, downloadItemProvider: () -> DownloadItem?
        ) = with(binding) {
            currentItem = adapterItem
            todoIndicator.visibleOrGone(adapterItem.isTodo)
            val item = adapterItem.assignmentEntryListItem.entry
            assignmentTitle.text = item.title
            item.type
            // The type string is compared with AVAssignmentType apiValue; an unknown type gets an
            // empty label so a recycled row does not keep the previous row's label.
            when (item.type) {
                AVAssignmentType.SMARTBOOK.apiValue -> {
                    assignmentType.text = binding.root.context.getString(R.string.assignment_type_smartBook)
                }

                AVAssignmentType.A2.apiValue -> {
                    assignmentType.text = binding.root.context.getString(R.string.assignment_type_a2)
                }

                else -> assignmentType.text = ""
            }
            val downloadItem = downloadItemProvider()
            // No DownloadItem shows NOT_STARTED; a DownloadItem that is NOT_STARTED or DOWNLOADING
            // shows PROCESSING; any other state leaves setState uncalled.
            when (downloadItem?.state) {
                null -> { downloadView.setState(MheDownloadView.State.NOT_STARTED) }
                DownloadItem.State.NOT_STARTED, DownloadItem.State.DOWNLOADING -> { downloadView.setState(MheDownloadView.State.PROCESSING) }
                DownloadItem.State.COMPLETED -> { downloadView.setState(MheDownloadView.State.COMPLETE) }
                else -> Unit
            }
            // Null progress becomes 0, and the value is also written back into the bound item's
            // downloadPercentage.
            updateDownloadProgress(downloadItem?.progress)
            // If a conversion throws, it is logged, and any date field not yet assigned keeps its
            // previous text.
            try {
                assignmentStart.text = adapterItem.convertDateToOurFormat(item.parsedStartDate)
                assignmentDue.text = adapterItem.convertDateToOurFormat(item.parsedDueDate)
            } catch (throwable: Throwable) {
                Log.e(TAG, "AssignmentAdapter onBindViewHolder date err: ${throwable.localizedMessage}")
            }

            val assignmentCompletionState = adapterItem.assignmentEntryListItem.assignmentCompletionState
            showAssignmentCompletionState(assignmentCompletionState, assignmentProgressStatus)

            // The listeners are replaced on every bind so they capture the adapterItem now bound,
            // not the one this holder showed before recycling.
            assignmentItem.setOnClickListener { onInteraction.onItemSelected(adapterItem) }
            downloadView.onClickListeners = object : MheDownloadView.OnClickListeners {
                override fun onCompletedClicked(mheDownloadView: MheDownloadView) {
                    onInteraction.onCompletedClicked(mheDownloadView, adapterItem)
                }

                override fun onStartClicked(mheDownloadView: MheDownloadView) {
                    // The view and the item are reset to 0 before the host is told, so progress
                    // from an earlier attempt is not shown.
                    mheDownloadView.setProgress(0.0f, false)
                    adapterItem.resetDownloadProgress()
                    onInteraction.onStartDownload(mheDownloadView, adapterItem)
                }

                override fun onStopClicked(mheDownloadView: MheDownloadView) {
                    onInteraction.onStopDownload(mheDownloadView, adapterItem)
                }
            }
        }

        private fun updateDownloadProgress(updateProgress: Int?) {
            val progress = updateProgress ?: 0
            currentItem?.downloadPercentage = progress
            binding.downloadView.setProgress(progress.toFloat(), true)
        }

        private fun showAssignmentCompletionState(
            completionState: AssignmentCompletionState,
            completionTextView: TextView
        ) {
            // Alert states get R.color.app_red; every other state gets R.color.spec_c6.
            val assignmentCompletionColor =
                if (completionState.isAlert()) R.color.app_red else R.color.spec_c6
            val colorValue = ContextCompat.getColor(
                completionTextView.context, assignmentCompletionColor
            )
            completionTextView.setTextColor(colorValue)
            completionTextView.visibility = View.VISIBLE
            // UNDETERMINED takes its text from undeterminedText rather than from its own getDisplayText.
            if (completionState == AssignmentCompletionState.UNDETERMINED) {
                completionTextView.text = AssignmentCompletionState.undeterminedText(completionTextView.context)
            } else {
                completionTextView.text = completionState.getDisplayText(completionTextView.context)
            }
        }

        /**
         * Null until bind has run at least once.
         */
        val isDownloaded: Boolean?
            get() = currentItem?.isDownloaded()
    }

    class DiffCallback : DiffUtil.ItemCallback<AdapterItem>() {
        override fun areItemsTheSame(oldItem: AdapterItem, newItem: AdapterItem): Boolean {
            // Headers count as the same row when their sectionTitle matches, and assignments when
            // their entry id matches; rows of different types never do.
            if (oldItem.rowType == newItem.rowType) {
                if (oldItem is AdapterHeaderItem && newItem is AdapterHeaderItem && oldItem.sectionTitle == newItem.sectionTitle)
                    return true
                if (oldItem is AdapterDataItem && newItem is AdapterDataItem && oldItem.assignmentEntryListItem.entry.id == newItem.assignmentEntryListItem.entry.id) return true
            }
            return false
        }

        override fun areContentsTheSame(oldItem: AdapterItem, newItem: AdapterItem): Boolean {
            // Uses AdapterItem's equals to decide whether a row needs rebinding after submitList.
            return oldItem == newItem
        }
    }

    inner class AssignmentHeaderViewHolder(val binding: AssignmentListHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(value: AdapterHeaderItem) {
            binding.sectionTitle.text = value.sectionTitle
        }
    }

    /**
     * Implemented by the host. The download callbacks receive the MheDownloadView so the host can
     * update that view directly.
     */
    interface OnInteraction {
        fun onItemSelected(adapterItem: AdapterDataItem)

        fun onStartDownload(mheDownloadView: MheDownloadView, adapterItem: AdapterDataItem)
        fun onStopDownload(mheDownloadView: MheDownloadView, adapterItem: AdapterDataItem)
        fun onCompletedClicked(mheDownloadView: MheDownloadView, adapterItem: AdapterDataItem)
    }
}
