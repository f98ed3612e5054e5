/*
 * Checks the Assignments tab of LibraryActivity against a local AssignmentServiceServer that
 * starts each test with two assignments and a signed-in user. The helpers open the tab, then poll
 * the main looper about every 50 ms, laying the RecyclerView out so its rows exist, until the
 * wanted row count, state or text appears or the loop limit runs out. Rows are recognised by
 * having an assignment_title view, so header items are skipped. Two tests turn on the debug
 * settings' network-error and assignments switches through SettingsAndToolsTest, so that the list
 * or a download fails with the no-network message. After each test the server stops, the session
 * ends and the shared assignment database is cleared.
 */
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
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadStep;
import com.landeto.readerShellApp.booksLibrary.viewControllers.LibraryActivity;
import com.landeto.readerShellApp.debugSettings.viewControllers.DebugSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.AssignmentClient;
import api.AssignmentServiceSettings;
import server.assignments.AssignmentServiceServer;
import session.SessionManager;

/** The Library's Assignments tab lists the user's assignments with their download status. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentListTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AssignmentServiceServer server;

    @Before
    public void signInWithTwoAssignmentsOnTheServer() throws Exception {
        // Port 0 lets the system pick a free port; unlike in AssignmentDownloadTest, no access
        // token is given to the server.
        server = new AssignmentServiceServer("localhost", 0, null).startServer();
        AssignmentServiceSettings.setBaseUrl(context, server.baseUrl());
        addAssignment("quiz-1", "Chapter 1 Quiz", null, null);
        addAssignment("quiz-2", "Chapter 2 Quiz", null, null);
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

    private void addAssignment(String id, String title, String dueDate, String packageJson) {
        // For addAssignment("quiz-1", "Chapter 1 Quiz", null, null), the info's dueDate is the
        // JSON literal null, because concatenating a null String writes "null". The launch data
        // then names content-quiz-1, ctx-quiz-1 and publish-quiz-1, and packageJson may be null.
        server.addAssignment(
                "{\"id\":\"" + id + "\",\"service\":\"smartbook\",\"title\":\"" + title
                        + "\",\"type\":\"smartbook\",\"dueDate\":" + (dueDate == null ? null : "\"" + dueDate + "\"") + "}",
                "{\"contentID\":\"content-" + id + "\",\"assessmentStateContextID\":\"ctx-" + id
                        + "\",\"epubPublishID\":\"publish-" + id
                        + "\",\"progressSyncURL\":\"http://localhost/sync\"}",
                packageJson, false, null);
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
        // Up to 200 tries about 50 ms apart; the list is laid out only once the adapter holds at
        // least count items, so its rows exist as children.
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
        // The failure names the item count reached, or none when the list or adapter never
        // appeared.
        throw new AssertionError("the assignment list did not show " + count + " rows: " + (list == null || list.getAdapter() == null ? "none" : list.getAdapter().getItemCount()));
    }

    /** The titles of the assignment rows shown, each checked to show its download not started. */
    private static List<String> notDownloadedTitles(RecyclerView list) {
        // Only rows currently laid out as children are read, and each is asserted NOT_STARTED
        // while its title is collected.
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
        // Each title appears twice, first in the To Do section and then in All.
        assertEquals(List.of("Chapter 1 Quiz", "Chapter 2 Quiz", "Chapter 1 Quiz", "Chapter 2 Quiz"),
                titles);
    }

    @Test
    public void withoutTheServiceTheListKeptOnTheDeviceShows() throws Exception {
        openAssignments(6);
        // The first opening has stored the list; with the server stopped, a new library must show
        // the same six rows from the device.
        server.stop();

        List<String> titles = notDownloadedTitles(openAssignments(6));
        assertTrue(titles.contains("Chapter 1 Quiz"));
        assertTrue(titles.contains("Chapter 2 Quiz"));
    }

    @Test
    public void eachRowShowsItsCompletionState() throws Exception {
        // The past due date keeps Chapter 3 Quiz out of To Do, so there are seven items: two
        // headers, two rows and three rows.
        addAssignment("quiz-3", "Chapter 3 Quiz", "2020-01-01T00:00:00Z", null);
        RecyclerView list = openAssignments(7); // To Do: two rows; All: three
        String checking = context.getString(R.string.assignment_state_undetermined);
        Map<String, String> states = new HashMap<>();
        // Stops once all three titles have a status and none still reads as undetermined, or after
        // 200 tries; titles key the map, so a quiz listed in both sections keeps its last seen
        // status.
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
        // Map.of equality also requires exactly these three titles, none extra.
        assertEquals(Map.of("Chapter 1 Quiz", notStarted, "Chapter 2 Quiz", notStarted,
                "Chapter 3 Quiz", context.getString(R.string.assignment_state_past_due)), states);
    }

    @Test
    public void theAssignmentsNetworkErrorSwitchFailsTheListAsWithNoNetwork() throws Exception {
        DebugSettingsActivity debug = SettingsAndToolsTest.open(DebugSettingsActivity.class);
        // The network-error switch is turned on before the assignments switch; the failed-download
        // test uses the same pair.
        SettingsAndToolsTest.click(debug, R.id.debug_settings_network_errors);
        SettingsAndToolsTest.click(debug, R.id.assignments_switch);

        LibraryActivity activity = showAssignmentsTab();
        String noNetwork = context.getString(R.string.error_msg_network_not_available);
        TextView empty = null;
        // Polls up to 200 times until the empty-list view's text equals the no-network message;
        // contentEquals compares it as a CharSequence.
        for (int i = 0; i < 200 && (empty == null || !noNetwork.contentEquals(empty.getText())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            empty = activity.findViewById(R.id.assignments_empty);
        }
        assertEquals(noNetwork, empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /** Taps the row's download and waits until it shows [state], after a toast if NOT_STARTED: the toast's text. */
    private static String download(RecyclerView list, MheDownloadView.State state) throws InterruptedException {
        // The toast count taken before the tap lets a newly shown toast be told apart from earlier
        // ones.
        int toasts = ShadowToast.shownToastCount();
        downloadView(list).performClick();
        // Up to 600 tries about 50 ms apart. A row starts at NOT_STARTED, so when that is the
        // wanted state the loop also waits for a new toast; otherwise it would stop before the tap
        // had any effect.
        for (int i = 0; i < 600 && (downloadView(list).getState() != state
                || state == MheDownloadView.State.NOT_STARTED && ShadowToast.shownToastCount() == toasts); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list.layout(0, 0, 1000, 4000);
        }
        assertEquals(state, downloadView(list).getState());
        // Returns the latest toast's text only when a toast appeared after the tap, else null.
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    /** The download button of the first row titled "Cells". */
    private static MheDownloadView downloadView(RecyclerView list) {
        // Searches the children afresh on each call, since the row views can change between
        // layouts.
        for (int i = 0; ; i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.assignment_title);
            if (title != null && "Cells".contentEquals(title.getText())) return list.getChildAt(i).findViewById(R.id.assignment_download_view);
        }
    }

    @Test
    public void aFailedRowDownloadGoesBackToNotDownloadedWithItsMessageAndATapWithTheContentDownloads() throws Exception {
        // The download steps' client is the process's: it is made again for this test's app.
        java.lang.reflect.Field client = AssignmentDownloadStep.class.getDeclaredField("assignmentClient");
        client.setAccessible(true);
        client.set(null, new AssignmentClient());
        // The package is the content the info names.
        addAssignment("cells", "Cells", null, new String(getClass().getResourceAsStream("/avalon/smartbook_package.json")
                .readAllBytes()).replace("\"assignment-42\"", "\"content-cells\""));
        // Eight items: a header and three rows in each of the two sections.
        RecyclerView list = openAssignments(8);
        String noNetwork = context.getString(R.string.error_msg_network_not_available);

        // The server has no content folder yet: the first chunk answers 404.
        assertEquals(noNetwork, download(list, MheDownloadView.State.NOT_STARTED));
        DebugSettingsActivity debug = SettingsAndToolsTest.open(DebugSettingsActivity.class);
        SettingsAndToolsTest.click(debug, R.id.debug_settings_network_errors);
        SettingsAndToolsTest.click(debug, R.id.assignments_switch);
        // With the network-error and assignments switches on, a second tap fails with the same
        // message.
        assertEquals(noNetwork, download(list, MheDownloadView.State.NOT_STARTED));

        // A second click of the assignments switch, with the content folder now loaded, lets the
        // third tap download to COMPLETE.
        SettingsAndToolsTest.click(debug, R.id.assignments_switch);
        server.loadFolder(new File(getClass().getResource("/avalon/content").toURI()));
        download(list, MheDownloadView.State.COMPLETE);
    }
}
