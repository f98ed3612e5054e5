package com.landeto.ePubReader.android.toc.adapters;

import android.view.View;

import com.landeto.ePubReader.android.models.DataSourceContainer;
import com.landeto.ePubReader.android.toc.viewModels.TocGroupViewModel;

/**
 * A chapter-group row: a chapter not on the device starts downloading, a download in progress is
 * stopped, and a downloaded chapter opens or closes its entries (closing the other groups).
 */
public final class GroupClickListener implements View.OnClickListener {

    public final TocExpandableAdapter adapter;
    public final int groupPosition;

    public GroupClickListener(TocExpandableAdapter adapter, int groupPosition) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
    }

    @Override
    public void onClick(View view) {
        TocGroupViewModel group = (TocGroupViewModel) adapter.getGroup(groupPosition);
        DataSourceContainer dataSource = group.dataSource;
        switch (dataSource.getTransactionState()) {
            case NOT_STARTED:
                dataSource.fetch();
                break;
            case PROCESSING:
                dataSource.cancelDownload();
                break;
            case COMPLETE:
                if (adapter.listView.isGroupExpanded(groupPosition)) {
                    adapter.listView.collapseGroup(groupPosition);
                } else {
                    adapter.listView.expandGroup(groupPosition);
                }
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }
}
