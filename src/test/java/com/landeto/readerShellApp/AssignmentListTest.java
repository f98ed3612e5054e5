package com.landeto.readerShellApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeto.common.view.downloadView.MheDownloadView;
import com.landeto.readerShellApp.application.ReaderApplication;
import com.landeto.readerShellApp.booksLibrary.viewControllers.LibraryActivity;
import com.landeto.readerShellApp.debugSettings.viewControllers.DebugSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.AssignmentServiceSettings;
import server.assignments.AssignmentServiceServer;
import session.SessionManager;

/** J6: the Library's Assignments tab lists the user's assignments with their download status. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentListTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AssignmentServiceServer server;

    @Before
    public void signInWithTwoAssignmentsOnTheServer() throws Exception {
        server = new AssignmentServiceServer("localhost", 0, null).startServer();
        AssignmentServiceSettings.setBaseUrl(context, server.baseUrl());
        addAssignment("quiz-1", "Chapter 1 Quiz", null);
        addAssignment("quiz-2", "Chapter 2 Quiz", null);
        LoginTest.signIn("reader", "secret");
    }

    @After
    public void signOut() throws InterruptedException {
        server.stop();
        SessionManager.getInstance().logout();
        // The database is the process's: the next test starts without this one's assignments.
        Thread clear = new Thread(ReaderApplication.getAssignmentDatabase()::clearAllTables);
        clear.start();
        clear.join();
    }

    private void addAssignment(String id, String title, String dueDate) {
        server.addAssignment(
                "{\"id\":\"" + id + "\",\"service\":\"smartbook\",\"title\":\"" + title
                        + "\",\"type\":\"smartbook\",\"dueDate\":" + (dueDate == null ? null : "\"" + dueDate + "\"") + "}",
                "{\"contentID\":\"content-" + id + "\",\"assessmentStateContextID\":\"ctx-" + id
                        + "\",\"epubPublishID\":\"publish-" + id
                        + "\",\"progressSyncURL\":\"http://localhost/sync\"}",
                null, false, null);
    }

    private static LibraryActivity showAssignmentsTab() {
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation))
                .setSelectedItemId(R.id.action_item_assignment_list);
        return activity;
    }

    /** Opens the library on its Assignments tab and waits until the list shows [count] rows. */
    private static RecyclerView openAssignments(int count) throws InterruptedException {
        LibraryActivity activity = showAssignmentsTab();
        RecyclerView list = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.assignments_list);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= count) {
                list.measure(0, 0);
                list.layout(0, 0, 1000, 4000);
                return list;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the assignment list did not show " + count + " rows: " + (list == null || list.getAdapter() == null ? "none" : list.getAdapter().getItemCount()));
    }

    /** The titles of the assignment rows shown, each checked to show its download not started. */
    private static List<String> notDownloadedTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.assignment_title);
            if (title != null) {
                MheDownloadView download = list.getChildAt(i).findViewById(R.id.assignment_download_view);
                assertEquals(MheDownloadView.State.NOT_STARTED, download.getState());
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void theAssignmentsTabShowsTheServersAssignmentsNotDownloaded() throws Exception {
        RecyclerView list = openAssignments(6); // To Do and All, each a header and two rows

        List<String> titles = notDownloadedTitles(list);
        assertEquals(List.of("Chapter 1 Quiz", "Chapter 2 Quiz", "Chapter 1 Quiz", "Chapter 2 Quiz"),
                titles);
    }

    @Test
    public void withoutTheServiceTheListKeptOnTheDeviceShows() throws Exception {
        openAssignments(6);
        server.stop();

        List<String> titles = notDownloadedTitles(openAssignments(6));
        assertTrue(titles.contains("Chapter 1 Quiz"));
        assertTrue(titles.contains("Chapter 2 Quiz"));
    }

    @Test
    public void eachRowShowsItsCompletionState() throws Exception {
        addAssignment("quiz-3", "Chapter 3 Quiz", "2020-01-01T00:00:00Z");
        RecyclerView list = openAssignments(7); // To Do: two rows; All: three
        String checking = context.getString(R.string.assignment_state_undetermined);
        Map<String, String> states = new HashMap<>();
        for (int i = 0; i < 200 && (states.size() < 3 || states.containsValue(checking)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list.layout(0, 0, 1000, 4000);
            for (int row = 0; row < list.getChildCount(); row++) {
                TextView title = list.getChildAt(row).findViewById(R.id.assignment_title);
                if (title != null) {
                    states.put(title.getText().toString(), ((TextView) list.getChildAt(row)
                            .findViewById(R.id.assignment_progress_status)).getText().toString());
                }
            }
        }

        String notStarted = context.getString(R.string.assignment_state_not_started);
        assertEquals(Map.of("Chapter 1 Quiz", notStarted, "Chapter 2 Quiz", notStarted,
                "Chapter 3 Quiz", context.getString(R.string.assignment_state_past_due)), states);
    }

    @Test
    public void theAssignmentsNetworkErrorSwitchFailsTheListAsWithNoNetwork() throws Exception {
        DebugSettingsActivity debug = SettingsAndToolsTest.open(DebugSettingsActivity.class);
        SettingsAndToolsTest.click(debug, R.id.debug_settings_network_errors);
        SettingsAndToolsTest.click(debug, R.id.assignments_switch);

        LibraryActivity activity = showAssignmentsTab();
        String noNetwork = context.getString(R.string.error_msg_network_not_available);
        TextView empty = null;
        for (int i = 0; i < 200 && (empty == null || !noNetwork.contentEquals(empty.getText())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            empty = activity.findViewById(R.id.assignments_empty);
        }
        assertEquals(noNetwork, empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
