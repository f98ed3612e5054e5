/*
 * A section header row that reuses the card layout, showing only its section title and hiding the
 * assignment body.
 */
package com.landeto.readerShellApp.avalon.assignment;

import android.view.View;

import assignmentlist.AssignmentEntryListItem;

import java.util.List;

public final class AssignmentAdapterHeader extends AssignmentAdapterItem {
    private final String sectionTitle;


    /* == Factory == */

    public AssignmentAdapterHeader(AssignmentAdapter adapter, String sectionTitle) {
        super(adapter, null);
        // Gives headers a non-null entryItem, so loops over all rows can read it.
        this.entryItem = new AssignmentEntryListItem();
        this.sectionTitle = sectionTitle;
    }


    /* == Public Methods == */

    @Override
    public void configureViewHolder(AssignmentAdapter.AssignmentViewHolder holder, int position, List<AssignmentAdapterItem> entryList) {
        holder.assignmentSectionTitle.setVisibility(View.VISIBLE);
        holder.assignmentSectionTitle.setText(sectionTitle);
        holder.assignmentItem.setVisibility(View.GONE);
    }

}
