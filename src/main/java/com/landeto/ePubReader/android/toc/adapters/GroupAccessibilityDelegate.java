/*
 * Builds the spoken description of a chapter-group row: its position among all groups, its title,
 * then either the download action the row offers or its expanded state. The transaction state is
 * read from the data source each time the node is initialised. isExpanded is fixed when the
 * delegate is built, so a row needs a new delegate when it expands or collapses.
 */
package com.landeto.ePubReader.android.toc.adapters;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.example.readerlib.R;
import com.landeto.ePubReader.android.models.DataSourceContainer;
import com.landeto.ePubReader.android.toc.viewModels.TocGroupViewModel;

/**
 * Tells accessibility services what a chapter-group row is: its title and position, whether it is
 * downloaded, downloading or not on the device, and whether it is expanded.
 */
public final class GroupAccessibilityDelegate extends View.AccessibilityDelegate {

    public final TocExpandableAdapter adapter;
    public final DataSourceContainer dataSource;
    public final boolean isExpanded;
    public final int groupPosition;
    public final TocGroupViewModel group;

    public GroupAccessibilityDelegate(TocExpandableAdapter adapter, DataSourceContainer dataSource, boolean isExpanded,
                                      int groupPosition, TocGroupViewModel group) {
        this.adapter = adapter;
        this.dataSource = dataSource;
        this.isExpanded = isExpanded;
        this.groupPosition = groupPosition;
        this.group = group;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // The position is 1-based against the adapter's current group count. Group position 2 of
        // 10 groups is formatted with 3 and 10.
        String section = String.format(adapter.activity.getString(R.string.accessibility_list_section),
                groupPosition + 1, adapter.getGroupCount());
        String state;
        // A chapter whose download has not started is announced as one to download. A running
        // download is announced as one to stop. Any other state treats the row as an expandable
        // group.
        switch (dataSource.getTransactionState()) {
            case NOT_STARTED:
                state = adapter.activity.getString(R.string.chapter_download_accessibility, group.title);
                break;
            case PROCESSING:
                state = adapter.activity.getString(R.string.chapter_download_stop_accessibility, group.title);
                break;
            default:
                state = adapter.activity.getString(isExpanded ? R.string.toc_group_expanded : R.string.toc_group_collapsed);
                break;
        }
        // Joined as "section, title, state", the order a screen reader speaks them.
        info.setContentDescription(section + ", " + group.title + ", " + state);
    }
}
