package com.landeto.ePubReader.android.toc.adapters;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.example.readerlib.R;
import com.landeto.ePubReader.android.models.DataSourceContainer;
import com.landeto.ePubReader.android.models.EPubDataSource;
import com.landeto.ePubReader.android.models.TransactionState;
import com.landeto.ePubReader.android.toc.events.TocPositionEvent;
import com.landeto.ePubReader.android.utils.BusProvider;

/**
 * Long press on a downloaded chapter offers to remove it from the device. A chapter whose data
 * source cannot delete its files gets the source's explanation instead.
 */
public final class GroupLongClickListener implements View.OnLongClickListener {

    public final int groupPosition;
    public final DataSourceContainer dataSource;
    public final TocExpandableAdapter adapter;

    public GroupLongClickListener(int groupPosition, DataSourceContainer dataSource, TocExpandableAdapter adapter) {
        this.groupPosition = groupPosition;
        this.dataSource = dataSource;
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View view) {
        if (dataSource.getTransactionState() != TransactionState.COMPLETE) {
            return false;
        }
        final EPubDataSource source = dataSource.getDataSource();
        if (!source.canDeleteFetchedData()) {
            int messageResId = source.getCannotDeleteMessageResId();
            new AlertDialog.Builder(adapter.activity)
                    .setMessage(messageResId != -1 ? messageResId : R.string.toc_cannot_delete_chapter)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return true;
        }
        new AlertDialog.Builder(adapter.activity)
                .setMessage(adapter.activity.getString(R.string.toc_delete_chapter_message, dataSource.getDataSrcTitle()))
                .setPositiveButton(R.string.toc_delete_chapter_confirm, (dialog, which) -> deleteChapter(source))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    private void deleteChapter(EPubDataSource source) {
        if (adapter.listView.isGroupExpanded(groupPosition)) {
            adapter.listView.collapseGroup(groupPosition);
        }
        source.deleteFetchedData();
        // Back to "not on the device"; the listeners of the source rebind the contents.
        source.onTransactionCancelled();
        // Renderers compare the position with the package index of the chapter they show.
        TocPositionEvent event = new TocPositionEvent();
        event.position = dataSource.getPackageIndex();
        BusProvider.post(event);
        adapter.notifyDataSetChanged();
    }
}
