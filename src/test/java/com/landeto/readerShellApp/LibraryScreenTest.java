/*
 * Each test arranges the singleton session and opens LibraryActivity under Robolectric. It then
 * checks what the activity shows: the fragment in the container, the toolbar title, the bottom
 * navigation, the announcement banner, or the message of the latest dialog. signIn bypasses the
 * login form: it calls LoginService directly and stores the returned user and device in
 * SessionManager. Device alerts are requested through a boolean intent extra, and refused session
 * refreshes are simulated by posting a LoginErrorEvent on the shared bus. signOut clears the
 * session after each test, because SessionManager outlives any one activity.
 */
package com.landeto.readerShellApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeto.readerShellApp.booksLibrary.viewControllers.AssignmentsFragment;
import com.landeto.readerShellApp.booksLibrary.viewControllers.LibraryActivity;
import com.landeto.readerShellApp.booksLibrary.viewControllers.LibraryFragment;
import com.landeto.readerShellApp.login.models.Device;
import com.landeto.readerShellApp.login.models.RAUser;
import com.landeto.readerShellApp.rest.models.login.CredentialLoginRequest;
import com.landeto.readerShellApp.rest.models.login.DeviceRegistration;
import com.landeto.readerShellApp.rest.models.login.UserDeviceRegistrationState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.readerShellApp.rest.events.LoginType;

import com.landeto.readerShellApp.login.models.LoginErrorEvent;
import services.LoginService;
import session.SessionManager;

/** The library screen's tabs, who may see it, its banner and its device alerts. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {

    @After
    public void signOut() {
        SessionManager.getInstance().logout();
    }

    /**
     * Runs the login on the test thread and stores both the user and the device, the state a
     * signed-in library expects. The user is returned so tests can build altered copies of it.
     */
    private static RAUser signIn() {
        Context context = RuntimeEnvironment.getApplication();
        LoginService.Result result = LoginService.login(
                new CredentialLoginRequest(null, context, "reader", "secret"), context);
        SessionManager.getInstance().setUser(result.user);
        SessionManager.getInstance().setDevice(result.device);
        return result.user;
    }

    private static LibraryActivity open(Intent intent) {
        // A null intent lets Robolectric build its default intent for the class.
        ActivityController<LibraryActivity> controller = intent == null
                ? Robolectric.buildActivity(LibraryActivity.class)
                : Robolectric.buildActivity(LibraryActivity.class, intent);
        LibraryActivity activity = controller.setup().get();
        // Drains work the activity posted during setup so it has run before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shownFragment(LibraryActivity activity) {
        // Whatever fragment the container holds now, which is the tab being shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String title(LibraryActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolBar_title)).getText().toString();
    }

    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if no dialog was ever shown; the next check also fails if the alert was already
        // dismissed.
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // android.R.id.message is the message view in both platform and AppCompat alert dialogs.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aSignedOutUserLeaves() {
        // With no user in the session, the activity finishes itself during setup.
        assertTrue(open(null).isFinishing());
    }

    @Test
    public void tabsSwitchAndTheLastOneIsRemembered() {
        signIn();
        LibraryActivity activity = open(null);
        assertTrue(shownFragment(activity) instanceof LibraryFragment);
        assertEquals(activity.getString(R.string.library_title), title(activity));

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // Selecting the item the same way a tap would; the fragment swap is posted, hence the
        // drain before the check.
        navigation.setSelectedItemId(R.id.action_item_assignment_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(activity) instanceof AssignmentsFragment);

        // A new instance rather than a recreation, so the chosen tab must be kept outside the
        // first activity.
        LibraryActivity reopened = open(null);
        assertTrue(shownFragment(reopened) instanceof AssignmentsFragment);
        assertEquals(reopened.getString(R.string.assignments), title(reopened));
    }

    @Test
    public void aUserWithoutTheAssignmentsFlagHasNoAssignmentsTab() {
        RAUser user = signIn();
        // The same user with the sixth constructor argument false and an empty list. With that
        // user, the assignments item is hidden, the whole navigation is gone, and a locked-feature
        // alert names the assignments tab.
        SessionManager.getInstance().setUser(new RAUser(user.getId(), user.getUsername(),
                user.getFirstName(), user.getLastName(), user.getAccessToken(), false,
                Collections.emptyList()));
        LibraryActivity activity = open(null);

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertFalse(navigation.getMenu().findItem(R.id.action_item_assignment_list).isVisible());
        assertEquals(View.GONE, navigation.getVisibility());
        assertEquals(activity.getString(R.string.feature_locked_message,
                activity.getString(R.string.assignments)), alertMessage());
    }

    @Test
    public void theAnnouncementBannerShowsOnlyWithAnAnnouncement() {
        signIn();
        // Nothing is stored under the banner key yet, so the banner is hidden.
        assertEquals(View.GONE, open(null).findViewById(R.id.library_announcement_banner).getVisibility());

        Context context = RuntimeEnvironment.getApplication();
        // The banner reads its text from this preferences file and key. commit writes
        // synchronously, so the next activity sees the text at once.
        context.getSharedPreferences(context.getString(R.string.shared_pref_announcement_banner),
                Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.shared_pref_announcement_banner_content),
                        "Maintenance tonight").commit();
        assertEquals(View.VISIBLE,
                open(null).findViewById(R.id.library_announcement_banner).getVisibility());
    }

    @Test
    public void aDeregisteredDeviceIsToldAndOkSignsOut() {
        signIn();
        // Replaces the session's device with one whose registration is "deregistered"; the alert
        // text must match that state.
        SessionManager.getInstance().setDevice(new Device(new DeviceRegistration("deregistered"),
                new UserDeviceRegistrationState(3600)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class)
                .putExtra("shouldShowDeviceManagementAlert", true);
        LibraryActivity activity = open(intent);

        assertEquals(activity.getString(R.string.device_alert_deregistered), alertMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Drains the work the positive button posted, so the sign-out has happened before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void aDeviceAlertWithoutARegistrationIsAnInvalidSession() {
        signIn();
        // With no device in the session, the same request yields the invalid-session message
        // instead.
        SessionManager.getInstance().setDevice(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class)
                .putExtra("shouldShowDeviceManagementAlert", true);
        LibraryActivity activity = open(intent);

        assertEquals(activity.getString(R.string.error_msg_invalid_session), alertMessage());
    }

    @Test
    public void aRefusedSessionRefreshIsToldAndOkSignsOut() {
        signIn();
        LibraryActivity activity = open(null);

        // The open activity listens on this bus; a client error on a refresh login counts as a
        // refused session.
        BusProvider.post(new LoginErrorEvent(LoginErrorEvent.ErrorType.CLIENT_ERROR,
                LoginType.LOGIN_TYPE_REFRESH));
        // Drains the looper so the handler's dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.error_msg_invalid_session), alertMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }
}
