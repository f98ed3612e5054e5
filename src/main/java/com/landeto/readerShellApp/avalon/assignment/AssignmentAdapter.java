/*
 * Shows a user's assignments in a RecyclerView as two sections, To Do and All, each starting with
 * a header row, built from the entry list held in Data. setAssignmentEntryListItems sorts a copy
 * of the entries, drops finished downloads from the shared running-download map, and wraps each
 * entry in a data item. Every bind, tap and delete then indexes the combined list from
 * getAssignmentEntryListAdapterItems, which is rebuilt on each call. Taps pass availability and
 * due-date checks before itemTapped starts the assignment activity online or in offline mode. The
 * adapter also listens on the event bus to restart a download on an assignment update and to
 * cancel downloads on logout.
 */
package com.landeto.readerShellApp.avalon.assignment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import state.AssignmentCompletionState;
import com.landeto.avalonSdk.models.AVAssignmentType;
import com.landeto.common.analytics.Analytics;
import com.landeto.common.utils.MHEDeviceUtils;
import com.landeto.common.view.downloadView.MheDownloadView;
import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.application.ReaderApplication;
import com.landeto.readerShellApp.avalon.AvalonOwnershipTables;
import com.landeto.readerShellApp.avalon.assignment.cache.DiskAssignmentCache;
import com.landeto.readerShellApp.avalon.events.AssignmentUpdateEvent;
import com.landeto.readerShellApp.avalon.views.AssignmentDownloadActivity;
import com.landeto.readerShellApp.customViews.ConfirmDialog;
import com.landeto.readerShellApp.customViews.ErrorDialog;
import assignmentlist.AssignmentEntryListItem;
import events.LogoutEvent;
import session.SessionManager;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry;
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo;

import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AssignmentAdapter extends RecyclerView.Adapter<AssignmentAdapter.AssignmentViewHolder> {
    /**
     * One status table shared by every adapter instance; data items reach it through statusTable()
     * to pick a row's download status on each bind.
     */
    private static final AssignmentStatusTable STATUS_TABLE = new AssignmentStatusTable();
    private final Data data;
    /**
     * To Do section: its header at index 0, then the To Do items. It is cleared and refilled on
     * each rebuild.
     */
    private final List<AssignmentAdapterItem> todoList;
    /**
     * All section: its header at index 0, then every sorted entry. It is passed to each bind so
     * data items can tell which section they sit in.
     */
    private final List<AssignmentAdapterItem> allList;
    private final Analytics appAnalytics;


    /* == Class Methods == */

    public AssignmentAdapter(Data data) {
        // Bus registration lasts until the adapter leaves its list (or finalize), so the adapter
        // receives assignment updates and logout events while a list shows it.
        BusProvider.register(this);
        this.data = data;
        todoList = new ArrayList<>();
        allList = new ArrayList<>();
        appAnalytics = AssignmentAnalytics.forContext(data.activity());
        // Builds both sections here, so the adapter has its rows before the first bind.
        setAssignmentEntryListItems();
    }

    /**
     * Build adapter items to be displayed.
     *
     * @param itemList list of assignment data items
     * @return a list of assignment list data items
     */
    private List<AssignmentAdapterItem> buildAdapterItemList(List<AssignmentEntryListItem> itemList) {
        List<AssignmentAdapterItem> adapterItemList = new ArrayList<>();

        for (AssignmentEntryListItem item : itemList) {
            // Null when no download is running for this entry, including entries whose finished
            // download was just pruned by removeFinishedDownloads.
            AssignmentAdapterItem.DownloadInfo downloadInfo = data.runningDownloadInfoMap().get(item);
            // New item objects are made on each call, so an entry listed in both sections gets two
            // separate adapter items.
            AssignmentAdapterItem adapterItem = new AssignmentAdapterDataItem(this, downloadInfo);
            adapterItem.setAssignmentEntryListItem(item);
            adapterItem.setActivity(data.activity());
            adapterItemList.add(adapterItem);
        }

        return adapterItemList;
    }

    /**
     * Reads the disk cache for the current session user, so a logged-in user must be present in
     * SessionManager. A fresh cache object is built on each call.
     */
    private AssignmentInfo checkForCachedInfo(AssignmentEntryListItem item) {
        DiskAssignmentCache assignmentCache = new DiskAssignmentCache(
                SessionManager.getInstance().getUser().getId(), ReaderApplication.getAppContext());
        return assignmentCache.retrieveAssignments()
                .retrieveAssignmentInfoForEntry(item.getEntry());
    }

    /**
     * Return list containing both 'To-Do' list and 'All' list items.
     *
     * @return used by RecyclerView to get adapter item count
     */
    private List<AssignmentAdapterItem> getAssignmentEntryListAdapterItems() {
        List<AssignmentAdapterItem> bothLists = new ArrayList<>();

        // The To Do section appears only when it holds more than its header. A header plus two
        // items gives size 3 and is included; a lone header (size 1) is dropped, and the All
        // header becomes position 0.
        if (todoList.size() > 1) {
            bothLists.addAll(todoList);
        }

        // Example: To Do with 2 items and All with 5 items gives 3 + 6 = 9 rows, with the All
        // header at position 3. Every position used elsewhere in the adapter refers to this
        // combined list.
        bothLists.addAll(allList);

        return bothLists;
    }

    private void handleAssignmentNotPastDueDate(int position) {
        // When offline, an error dialog is shown and its button still launches the assignment,
        // which itemTapped then opens in offline mode. When online, the assignment launches at
        // once.
        if (!MHEDeviceUtils.isConnected(ReaderApplication.getAppContext())) {
            ErrorDialog alert = new ErrorDialog(data.activity(),
                    null,
                    data.activity().getString(R.string.assignment_list_alert_on_tap_offline_mode),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            launchAssignmentDownloadActivity(position);
                        }
                    });
            alert.show();
        } else {
            launchAssignmentDownloadActivity(position);
        }
    }

    /**
     * Builds a confirm dialog that states the formatted due date. Continue re-reads the row at
     * position and launches it only if that row is downloaded and not downloading.
     */
    private void handleAssignmentPastDueDate(AssignmentInfo assignmentInfo, final int position, String rawDueDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                data.activity().getString(R.string.alert_past_due_alert_date_time_format), Locale.US);
        // rawDueDate is parsed by AssignmentEntry.parseDate and then formatted with the resource
        // pattern in the US locale.
        String localFormattedDate = sdf.format(AssignmentEntry.parseDate(rawDueDate));

        ConfirmDialog alert = new ConfirmDialog(
                new ConfirmDialog.ConfirmDialogConfig(
                    data.activity(),
                    data.activity().getString(R.string.assignment_past_due_alert_title),
                    data.activity().getString(R.string.assignment_past_due_alert_body, localFormattedDate),
                    data.activity().getString(R.string.alert_continue),
                    data.activity().getString(R.string.alert_cancel)));

        alert.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onActionPressed() {
                // The combined list is rebuilt when the button is pressed, so position must still
                // point to the row that was tapped.
                List<AssignmentAdapterItem> listItems = getAssignmentEntryListAdapterItems();

                // Same test as isItemAvailableForLaunch: a row that is still downloading or not
                // yet downloaded does nothing on Continue.
                if (listItems.get(position).isDownloading() || !listItems.get(position).getAssignmentEntryListItem().isDownloaded()) {
                    return;
                }

                AssignmentEntry assignmentEntry = listItems.get(position).getAssignmentEntryListItem().getEntry();
                AssignmentInfo assignmentInfo = listItems.get(position).getAssignmentEntryListItem().getAssignmentInfo();
                itemTapped(assignmentEntry, assignmentInfo);
            }

            @Override
            public void onCancelPressed() {
            }
        });

    }

    /**
     * A row can be launched only when no download is in progress and the entry reports its files
     * as downloaded.
     */
    private static boolean isItemAvailableForLaunch(AssignmentAdapterItem adapterItem) {
        return !adapterItem.isDownloading() && adapterItem.getAssignmentEntryListItem().isDownloaded();
    }

    /**
     * True only when the first payload is an AssignmentCompletionState; any payloads after it are
     * ignored.
     */
    private boolean isPayloadAssignmentCompletionState(List<Object> payloads) {
        return payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof AssignmentCompletionState;
    }

    /**
     * position indexes the combined list from getAssignmentEntryListAdapterItems.
     */
    private void launchAssignmentDownloadActivity(int position) {
        List<AssignmentAdapterItem> listItems = getAssignmentEntryListAdapterItems();
        AssignmentEntry assignmentEntry = listItems.get(position).getAssignmentEntryListItem().getEntry();
        AssignmentInfo assignmentInfo = listItems.get(position).getAssignmentEntryListItem().getAssignmentInfo();

        itemTapped(assignmentEntry, assignmentInfo);
    }

    /**
     * Prunes the shared map so that entries whose download process has finished no longer count as
     * running. Entries with no info or no process stay as they are. Removal is from the map, not
     * from itemList, so the loop is unaffected.
     */
    private static void removeFinishedDownloads(List<AssignmentEntryListItem> itemList, Map<AssignmentEntryListItem, AssignmentAdapterItem.DownloadInfo> runningDownloadMap) {
        for (AssignmentEntryListItem item : itemList) {
            AssignmentAdapterItem.DownloadInfo downloadInfo = runningDownloadMap.get(item);
            boolean isFinished = downloadInfo != null &&
                    downloadInfo.getDownloadProcess() != null &&
                    downloadInfo.getDownloadProcess().isFinished();

            if (isFinished) {
                runningDownloadMap.remove(item);
            }
        }
    }

    /**
     * Create 'To Do' section and 'All' section and fill them from the sorted assignment entry items.
     */
    private void setAssignmentEntryListItems() {
        // Both sections are rebuilt from scratch, so on every call the old adapter items are
        // dropped and new ones are made.
        todoList.clear();
        allList.clear();
        AssignmentAdapterHeader toDoHeader = new AssignmentAdapterHeader(this, "To Do");
        todoList.add(toDoHeader);
        AssignmentAdapterHeader allHeader = new AssignmentAdapterHeader(this, "All");
        allList.add(allHeader);

        List<AssignmentEntryListItem> itemList = sortedAssignmentEntries();

        // With a null or empty entry list the sections keep only their headers, which gives a
        // single row (the All header) because To Do is hidden.
        if (itemList != null && itemList.size() > 0) {
            // Pruning runs before items are built, so finished downloads get a null DownloadInfo
            // in buildAdapterItemList.
            removeFinishedDownloads(itemList, data.runningDownloadInfoMap());
            // The sections' To Do items feed the To Do section and all items the All section, both
            // in the order already sorted here.
            AssignmentSections sorter = new AssignmentSections(itemList);

            todoList.addAll(buildAdapterItemList(sorter.getTodoItems()));
            allList.addAll(buildAdapterItemList(sorter.getAllItems()));
        }
    }

    /**
     * Returns null when there are no entries. Otherwise it returns a copy, so the caller'AssignmentEntryListItem list is
     * never reordered.
     */
    private List<AssignmentEntryListItem> sortedAssignmentEntries() {
        // Null only when the entry list itself is null; an empty list returns an empty copy.
        if (data.assignmentEntries() == null) {
            return null;
        } else if (data.assignmentEntries().size() <= 1) {
            return new ArrayList<>(data.assignmentEntries());
        }

        List<AssignmentEntryListItem> sortedEntries = new ArrayList<>(data.assignmentEntries());
        // Due dates compare as text, ignoring case, not as parsed dates. Example: A with an empty
        // due date against B with a due date gives emptyA true and emptyB false, so the result is
        // 1 and A sorts after B.
        Collections.sort(sortedEntries, (itemA, itemB) -> {
            // Entries with an empty due date compare equal to each other and sort after dated ones.
            boolean emptyA = TextUtils.isEmpty(itemA.getEntry().getDueDate());
            boolean emptyB = TextUtils.isEmpty(itemB.getEntry().getDueDate());
            if (emptyA || emptyB) {
                return emptyA == emptyB ? 0 : (emptyA ? 1 : -1);
            }

            int result = itemA.getEntry().getDueDate().compareToIgnoreCase(itemB.getEntry().getDueDate());
            // Show assignments with the same due date ordered by name
            if (result == 0) {
                result = itemA.getEntry().getTitle().compareToIgnoreCase(itemB.getEntry().getTitle());
            }

            return result;
        });

        return sortedEntries;
    }

    static AssignmentStatusTable statusTable() {
        return STATUS_TABLE;
    }

    /* == Public Methods == */

    void cancelDownloadInProgress(int position, AssignmentAdapterItem adapterItem) {
        // Only rows marked as downloading are touched. The row is redrawn even when no
        // DownloadInfo is found.
        if (adapterItem.isDownloading()) {
            AssignmentEntryListItem listItem = adapterItem.getAssignmentEntryListItem();
            AssignmentAdapterItem.DownloadInfo downloadInfo = data.runningDownloadInfoMap().get(listItem);

            if (downloadInfo != null && downloadInfo.getDownloadProcess() != null) {
                // The map entry is removed before cancelling, so the rebind from notifyItemChanged
                // finds no running download for this entry.
                data.runningDownloadInfoMap().remove(listItem);

                // Both the item's own download state and the download process are cancelled.
                adapterItem.downloadProcessCancel();
                downloadInfo.getDownloadProcess().onCancel();
            }

            notifyItemChanged(position);
        }
    }

    void deleteDownloadedFiles(AssignmentEntryListItem assignmentEntryListItem) {
        // The removal is recorded before ownership changes.
        appAnalytics.trackEvent(AssignmentAnalytics.assignmentRemoved(assignmentEntryListItem.getEntry().getTitle()));

        // Drops the entry's full ID from the CONTENT table and then from the PUBLISH ownership
        // table, saving each table right after its change.
        AvalonOwnershipTables.getOwnershipTable(AvalonOwnershipTables.Entity.CONTENT)
                .removeOwner(assignmentEntryListItem.getEntry().getFullId());
        AvalonOwnershipTables.getOwnershipTable(AvalonOwnershipTables.Entity.CONTENT).save();
        AvalonOwnershipTables.getOwnershipTable(AvalonOwnershipTables.Entity.PUBLISH)
                .removeOwner(assignmentEntryListItem.getEntry().getFullId());
        AvalonOwnershipTables.getOwnershipTable(AvalonOwnershipTables.Entity.PUBLISH).save();
        // A null view is passed to the shared click listener, so that listener must accept null.
        data.adapterClickListener().onClick(null);
    }

    public void deleteItem(int position) {
        // position must point at a data row of the combined list.
        AssignmentAdapterItem adapterItem = getAssignmentEntryListAdapterItems().get(position);
        AssignmentEntryListItem item = adapterItem.getAssignmentEntryListItem();
        deleteDownloadedFiles(item);
        notifyItemChanged(position);
    }

    @Override
    public void finalize() {
        BusProvider.unregister(this);
    }

    @Override
    public int getItemCount() {
        // The combined list is rebuilt just to count it. With no entries the count is 1, for the
        // All header.
        return (getAssignmentEntryListAdapterItems() != null) ? getAssignmentEntryListAdapterItems().size() : 0;
    }

    /**
     * Tap entry point from a data row. Missing AssignmentInfo is filled from the disk cache and
     * stored on the list item, so later taps skip the cache. The past-due path is taken when the
     * entry is not current; otherwise the online/offline path is taken.
     */
    void itemTapped(int position, AssignmentAdapterItem adapterItem) {
        if (!isItemAvailableForLaunch(adapterItem)) {
            return;
        }

        AssignmentEntryListItem listItem = adapterItem.getAssignmentEntryListItem();
        AssignmentInfo assignmentInfo = listItem.getAssignmentInfo();

        if (assignmentInfo == null) {
            assignmentInfo = checkForCachedInfo(listItem);
            listItem.setAssignmentInfo(assignmentInfo);
        }

        String rawDueDate = listItem.getEntry().getDueDate();
        try {
            if (!listItem.getEntry().isCurrent()) {
                handleAssignmentPastDueDate(assignmentInfo, position, rawDueDate);
            } else {
                handleAssignmentNotPastDueDate(position);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onAssignmentUpdate(AssignmentUpdateEvent event) {
        AssignmentAdapterItem assignmentAdapterItem = null;

        List<AssignmentAdapterItem> adapterItemList = getAssignmentEntryListAdapterItems();

        // Finds the first row whose entry full ID matches the event's. When To Do is shown its
        // rows come first, so an entry in both sections resolves to its To Do item.
        for (AssignmentAdapterItem item : adapterItemList) {
            AssignmentEntryListItem entryItem = item.entryItem;

            if (entryItem != null && entryItem.getEntry() != null) {
                if (event.getAssignmentEntry().getFullId().equals(
                        item.entryItem.getEntry().getFullId())) {

                    assignmentAdapterItem = item;
                    break;
                }
            }
        }

        // A running download on the matched row is cancelled before the new one starts. Nothing
        // happens when no row matches.
        if (assignmentAdapterItem != null) {
            if (assignmentAdapterItem.isDownloading()) {
                assignmentAdapterItem.downloadProcessCancel();
            }

            assignmentAdapterItem.startDownLoad();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Pairs with onDetachedFromRecyclerView, so bus events arrive while the adapter is
        // attached to a list.
        BusProvider.register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        BusProvider.unregister(this);
    }

    /**
     * Rebuilds both sections from Data, then leaves the list refresh to the UI callback, with
     * animation. The adapter sends no notify call itself here.
     */
    public void onNewData() {
        setAssignmentEntryListItems();
        data.updateAdapterUiData().onUpdate(true);
    }

    @Subscribe
    public void onUserLogout(LogoutEvent event) {
        // getItemCount and the combined list are re-evaluated on each pass. Each running download
        // in either section is cancelled and its row redrawn.
        for (int i = 0; i < getItemCount(); i++) {
            AssignmentAdapterItem adapterItem = getAssignmentEntryListAdapterItems().get(i);
            cancelDownloadInProgress(i, adapterItem);
        }
    }

    public void refreshAssignmentCompletionStatus(int position) {
        // No payload is passed, so this triggers a full rebind rather than the completion-state
        // payload path.
        this.notifyItemChanged(position);
    }

    Map<AssignmentEntryListItem, AssignmentAdapterItem.DownloadInfo> runningDownloadInfoMap() {
        // Shared with data items, which add an entry when they start a download.
        return data.runningDownloadInfoMap();
    }

    UpdateAdapterUiData updateAdapterUiData() {
        return data.updateAdapterUiData();
    }


    /* == RecyclerView Overrides == */

    @Override
    public AssignmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row, header or data, uses the same card layout; each item shows or hides views in
        // configureViewHolder.
        View listItem= LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cardview_assignment, parent, false);
        return new AssignmentViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(AssignmentViewHolder holder, int position) {
        AssignmentAdapterItem adapterItem = getAssignmentEntryListAdapterItems().get(position);
        // The item keeps the holder it was last bound to.
        adapterItem.setHolder(holder);
        // allList is passed so data items can tell All rows from To Do rows.
        adapterItem.configureViewHolder(holder, position, allList);
    }

    @Override
    public void onBindViewHolder(AssignmentViewHolder holder, int position, List<Object> payloads) {
        if (!isPayloadAssignmentCompletionState(payloads)) {
            // Any other payload falls back to the full bind through the base class.
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        AssignmentAdapterItem adapterItem = getAssignmentEntryListAdapterItems().get(position);

        // Headers get no completion update.
        if (adapterItem instanceof AssignmentAdapterDataItem) {
            AssignmentAdapterDataItem dataItem = (AssignmentAdapterDataItem) adapterItem;
            dataItem.showAssignmentCompletionState((AssignmentCompletionState) payloads.get(0), holder.assignmentProgressStatus);
        }
    }


    /* == Public Classes == */

    public interface UpdateAdapterUiData {
        /**
         * animate tells the host whether to animate the refresh; onNewData passes true.
         */
        void onUpdate(boolean animate);
    }

    /**
     * Holds the views of one card. Headers show only assignmentSectionTitle; data rows hide it and
     * show assignmentItem.
     */
    public static class AssignmentViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout assignmentItem;
        protected TextView assignmentTitle;
        protected TextView assignmentStart;
        protected TextView assignmentDue;
        protected TextView assignmentProgressStatus;
        protected TextView assignmentSectionTitle;
        protected TextView assignmentType;

        protected MheDownloadView mheDownloadView;

        protected View progressContainer;

        AssignmentViewHolder(View itemView) {
            super(itemView);

            assignmentItem = (LinearLayout) itemView.findViewById(R.id.assignment_item);
            assignmentTitle = (TextView) itemView.findViewById(R.id.assignment_title);
            assignmentStart = (TextView) itemView.findViewById(R.id.assignment_time_start);
            assignmentDue = (TextView) itemView.findViewById(R.id.assignment_time_due);
            assignmentProgressStatus = (TextView) itemView.findViewById(R.id.assignment_progress_status);

            assignmentSectionTitle = (TextView) itemView.findViewById(R.id.assignment_section_title);
            assignmentType = (TextView) itemView.findViewById(R.id.assignment_type);

            mheDownloadView = (MheDownloadView) itemView.findViewById(R.id.assignment_download_view);

            progressContainer = itemView.findViewById(R.id.assignment_progress_container);
        }

        public boolean isDownloaded() {
            // Reads the download view's state, so the result reflects the last bind.
            return mheDownloadView.getState() == MheDownloadView.State.COMPLETE;
        }

        /**
         * type must not be null, since equals is called on it.
         */
        public void setAssignmentPictureVisible(String type) {
            Context context = itemView.getContext();

            // Types other than SmartBook and A2 clear the label.
            if (type.equals(AVAssignmentType.SMARTBOOK.getApiValue())) {
                assignmentType.setText(context.getString(R.string.assignment_type_smartBook));
            } else if (type.equals(AVAssignmentType.A2.getApiValue())) {
                assignmentType.setText(context.getString(R.string.assignment_type_a2));
            } else {
                assignmentType.setText("");
            }
        }
    }

    /**
     * Inputs supplied by the host. The adapter never reorders assignmentEntries because sorting
     * works on a copy. runningDownloadInfoMap is changed in place by the adapter and its items.
     */
    public static class Data {
        private final Activity activity;
        private final List<AssignmentEntryListItem> assignmentEntries;
        private final View.OnClickListener adapterClickListener;
        private final UpdateAdapterUiData updateAdapterUiData;
        private final Map<AssignmentEntryListItem, AssignmentAdapterItem.DownloadInfo> runningDownloadInfoMap;

        public Data(Activity activity, List<AssignmentEntryListItem> assignmentEntries, View.OnClickListener adapterClickListener, UpdateAdapterUiData updateAdapterUiData, Map<AssignmentEntryListItem, AssignmentAdapterItem.DownloadInfo> runningDownloadInfoMap) {
            this.activity = activity;
            this.assignmentEntries = assignmentEntries;
            this.adapterClickListener = adapterClickListener;
            this.updateAdapterUiData = updateAdapterUiData;
            this.runningDownloadInfoMap = runningDownloadInfoMap;
        }

        public Activity activity() {
            return activity;
        }

        public View.OnClickListener adapterClickListener() {
            return adapterClickListener;
        }

        public List<AssignmentEntryListItem> assignmentEntries() {
            return assignmentEntries;
        }

        public Map<AssignmentEntryListItem, AssignmentAdapterItem.DownloadInfo> runningDownloadInfoMap() {
            return runningDownloadInfoMap;
        }

        public UpdateAdapterUiData updateAdapterUiData() {
            return updateAdapterUiData;
        }
    }


    /* == Class Methods == */

    void itemTapped(AssignmentEntry entry, AssignmentInfo assignmentInfo) {
        AssignmentDownloadActivity.Parameters activityParameters;

        // Connectivity is checked again at launch, so the mode follows the state when the
        // assignment starts, not when it was tapped.
        if (MHEDeviceUtils.isConnected(ReaderApplication.getAppContext())) {
            // If online, just launch the Assignment.
            activityParameters = new AssignmentDownloadActivity.Parameters(entry, assignmentInfo, false);
        } else {
            // If offline, launch the Assignment in Offline Mode
            AssignmentData assignmentData = new AssignmentData(entry, assignmentInfo);
            activityParameters = new AssignmentDownloadActivity.Parameters(assignmentData);
        }

        // The opened event is tracked in both modes, before the activity starts.
        appAnalytics.trackEvent(AssignmentAnalytics.assignmentOpened(entry.getTitle()));

        activityParameters.startActivity(data.activity());
    }
}
