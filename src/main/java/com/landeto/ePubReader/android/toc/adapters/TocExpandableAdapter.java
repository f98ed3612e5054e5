/*
 * Backs an expandable table-of-contents list in which each group is a downloadable section and
 * each child is a TocNode. getGroupView reads the section's transaction state: before and during
 * download it clears the group's children, and once the download is complete it asks the extractor
 * for the nodes and stores them on the group. As a result, getChildrenCount and getChildView only
 * see children after a group view has been bound in the complete state. Expanding a group
 * collapses the others, so only the newly expanded group stays open.
 */
package com.landeto.ePubReader.android.toc.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.readerlib.R;
import com.landeto.common.view.downloadView.MheDownloadView;
import com.landeto.ePubReader.android.models.Book;
import com.landeto.ePubReader.android.models.TocNode;
import com.landeto.ePubReader.android.toc.dataMgr.TableOfContentsExtractor;
import com.landeto.ePubReader.android.toc.viewModels.TocGroupViewModel;
import com.landeto.ePubReader.android.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * TOC expandable adapter
 */
public final class  TocExpandableAdapter extends BaseExpandableListAdapter {

  public final FragmentActivity activity;
  public final LayoutInflater inflater;
  public final ExpandableListView listView;
  public final int primaryColor;
  public final Book book;

  /**
   * Holds TocGroupViewModel entries, each cast on read; getGroupView replaces or clears their
   * children lists in place, so anyone sharing this list sees those changes.
   */
  public final ArrayList groups;
  /**
   * Supplies the child nodes for completed sections and the per-group level maps used to indent
   * children.
   */
  public final TableOfContentsExtractor extractor;

  public TocExpandableAdapter(FragmentActivity activity, ArrayList groups, ExpandableListView listView, final Book book) {
    this.activity = activity;
    this.groups = groups;
    this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.listView = listView;
    this.primaryColor = activity.getColor(R.color.reader_primary_color);
    this.book = book;

    this.extractor = new TableOfContentsExtractor();
  }

  public void collapseOtherGroups(int groupPosition) {
    // Rejects the invalid-index sentinel (-1) and positions past the end of the group list before
    // touching the list view.
    if (groupPosition == Constants.INVALID_INDEX || groupPosition > groups.size()) {
      throw new IllegalArgumentException("Illegal group index passed to collapseGroups()");
    }
    // Walks every group and collapses each expanded one except the given position.
    for (int index = 0; index < groups.size(); index++) {
      if (listView.isGroupExpanded(index) && index != groupPosition) {
        listView.collapseGroup(index);
      }
    }
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    TocGroupViewModel groupRow = (TocGroupViewModel) groups.get(groupPosition);
    return groupRow.children.get(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Sums the two positions, so ids repeat across groups: group 0 child 2 and group 2 child 0
    // both get 2. hasStableIds returns false.
    return groupPosition + childPosition;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View mainView, ViewGroup viewGroup) {
    ChildViewHolder holder;
    // Inflates the row and builds its holder only for a new view; a recycled row already carries
    // its holder in the tag.
    if (mainView == null) {
      mainView = inflater.inflate(R.layout.pkg_toc_list_item, viewGroup, false);
      holder = new ChildViewHolder();
      holder.rowView = mainView;
      holder.titleView = (TextView) mainView.findViewById(R.id.toc_list_item_title);
      holder.tabView = (TextView) mainView.findViewById(R.id.toc_item_tab);
      mainView.setTag(holder);
    } else {
      holder = (ChildViewHolder) mainView.getTag();
    }

    TocGroupViewModel groupRow = (TocGroupViewModel) groups.get(groupPosition);
    // Only groups with a non-empty children list are bound; otherwise the row is returned as it
    // was inflated or recycled.
    if (isAvailable(groupRow)) {
      TocNode tocNode = (TocNode) groupRow.children.get(childPosition);

      holder.rowView.setOnClickListener(new TocClickListener(groupPosition, this, tocNode, 0));

      // Indent based on the node's level in the table of contents.
      int tempLevel = 0;
      // A node missing from the group's level map keeps level 0, so it gets only the start margin.
      if (extractor.getLevelMap(groupPosition).containsKey(tocNode)) {
        tempLevel = (Integer) extractor.getLevelMap(groupPosition).get(tocNode);
      }
      final int startMargin = activity.getResources().getDimensionPixelSize(R.dimen.toc_menu_start_margin);
      final int indent = activity.getResources().getDimensionPixelSize(R.dimen.toc_menu_indent_increment);
      // Example: with a start margin of 16px, an increment of 12px and level 2, the spacer is 16 +
      // 12 * 2 = 40px wide.
      holder.tabView.setWidth(startMargin + (indent * tempLevel));

      holder.titleView.setText(tocNode.getLabel());

      // Uses 1-based positions: for the third child of the second of five groups, the section
      // string is formatted with 2 and 5, and the item string with 3 and the group's child count.
      // The node label follows both.
      final String accessibilitySectionIndexDescription = String.format(activity.getString(R.string.accessibility_list_section), groupPosition + 1, groups.size());
      final String accessibilityItemIndexDescription = String.format(activity.getString(R.string.accessibility_list_item), childPosition + 1, groupRow.children.size());
      final String spokenItemLabel = accessibilitySectionIndexDescription + ", " + accessibilityItemIndexDescription + ", " + tocNode.getLabel();

      mainView.setContentDescription(spokenItemLabel);
    }

    return mainView;
  }


  @Override
  public int getChildrenCount(int groupPosition) {
    TocGroupViewModel groupRow = (TocGroupViewModel) groups.get(groupPosition);
    // Reports zero for missing, cleared or empty groups, so sections that are not yet downloaded
    // expand no rows.
    if (isAvailable(groupRow))
      return groupRow.children.size();
    else
      return 0;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groups.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return groups.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isGroupExpanded, View mainView, ViewGroup viewGroup) {
    TocGroupViewModel groupRow = (TocGroupViewModel) groups.get(groupPosition);
    ColorDrawable divider = new ColorDrawable(activity.getColor(R.color.reader_spec_c7));
    listView.setDivider(divider);
    listView.setDividerHeight(1);
    final GroupViewHolder groupElems;
    // The caret indicator is inflated separately and handed to the download view through
    // setCompletedView.
    if (mainView == null) {
      mainView = inflater.inflate(R.layout.top_level_toc_list_item, viewGroup, false);
      groupElems = new GroupViewHolder();
      groupElems.containerView = mainView.findViewById(R.id.top_level_toc_item_container);
      groupElems.titleView = ((TextView) mainView.findViewById(R.id.top_level_toc_list_item_title));
      groupElems.downloadView = ((MheDownloadView) mainView.findViewById(R.id.toc_download_view));
      groupElems.indicatorView = ((ImageView) this.inflater.inflate(R.layout.top_level_toc_item_group_indicator_layout, viewGroup, false));
      groupElems.downloadView.setCompletedView(groupElems.indicatorView);
      mainView.setTag(groupElems);
    } else {
      groupElems = (GroupViewHolder) mainView.getTag();
    }

    // Groups without a data source get no listeners, title or state, and are returned as inflated
    // or recycled.
    if (groupRow != null && groupRow.dataSource != null) {
      mainView.setOnClickListener(new GroupClickListener(this, groupPosition));

      // The download control acts as the row does.
      final View rowView = mainView;
      groupElems.downloadView.setOnClickListener(v -> rowView.performClick());
      mainView.setOnLongClickListener(new GroupLongClickListener(groupPosition, groupRow.dataSource, this));

      mainView.setAccessibilityDelegate(new GroupAccessibilityDelegate(this,
                                              groupRow.dataSource,
                                              isGroupExpanded,
                                              groupPosition,
                                              groupRow));

      //setup default view
      groupElems.titleView.setText(groupRow.title);
      int white = activity.getColor(android.R.color.white);
      groupElems.containerView.setBackgroundColor(white);
      groupElems.titleView.setTextColor(activity.getColor(R.color.reader_spec_c6));

      //check the status of the PackageDataSource for each section
      switch (groupRow.dataSource.getTransactionState()) {
        case NOT_STARTED:
          groupElems.downloadView.setState(MheDownloadView.State.NOT_STARTED);
          final String downloadTitle = activity.getString(R.string.chapter_download_accessibility, groupRow.title);
          groupElems.downloadView.getViewForState(MheDownloadView.State.NOT_STARTED).setContentDescription(downloadTitle);

          // No children are shown until the section has been downloaded
          ((TocGroupViewModel) groups.get(groupPosition)).children = null;

          return mainView;
        case PROCESSING:
          groupElems.downloadView.setState(MheDownloadView.State.PROCESSING);
          final String stopTitle = activity.getString(R.string.chapter_download_stop_accessibility, groupRow.title);
          groupElems.downloadView.getViewForState(MheDownloadView.State.PROCESSING).setContentDescription(stopTitle);
          groupElems.downloadView.setProgress((float) groupRow.dataSource.getTransactionProgress(), true);
          groupElems.titleView.setTextColor(activity.getColor(R.color.reader_spec_c6));

          // No children are shown until the section has been downloaded
          ((TocGroupViewModel) groups.get(groupPosition)).children = null;

          return mainView;
        case COMPLETE:
          //Set the MheDownloadView to the complete state.
          groupElems.downloadView.setState(MheDownloadView.State.COMPLETE);

          // Extraction uses the section's package index, the group position and the book's
          // container reference. An empty result leaves whatever children the group already had.
          int currKphPackageId = groupRow.dataSource.getPackageIndex();
          long currContainerId = book.getContainerRef();
          List<TocNode> newChildren = extractor.extractTOC(currKphPackageId, groupPosition, currContainerId);
          if (!newChildren.isEmpty()) {
            groupRow.children = newChildren;
            ((TocGroupViewModel) groups.get(groupPosition)).children = newChildren;
            if (groupElems.indicatorView != null && (groupRow.children == null || groupRow.children.isEmpty())) {
              groupElems.indicatorView.setVisibility(View.INVISIBLE);
            } else {
              // The caret points down while the group is expanded and right while it is collapsed.
              if (isGroupExpanded) {
                groupElems.indicatorView.setImageDrawable(activity.getDrawable(R.drawable.reader_caret_down));
              } else {
                groupElems.indicatorView.setImageDrawable(activity.getDrawable(R.drawable.reader_caret_right));
              }
              groupElems.indicatorView.setVisibility(View.VISIBLE);
            }

          }
          return mainView;
        default:
          return mainView;
      }
    }

    return mainView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  /**
   * Treats a null group, null children (as set for sections not yet downloaded) and an empty list
   * alike as having nothing to show.
   */
  private boolean isAvailable(TocGroupViewModel groupRow) {
    return groupRow != null && groupRow.children != null && !groupRow.children.isEmpty();
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  @Override
  public void onGroupExpanded(final int id) {
    super.onGroupExpanded(id);
    // Posted to the list view's queue, so collapsing the others and selecting this group run after
    // the current expansion call has returned.
    listView.post(() -> {
      collapseOtherGroups(id);
      listView.setSelectedGroup(id);
    });
  }
}
