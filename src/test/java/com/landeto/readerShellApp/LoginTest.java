/*
 * Exercises LoginActivity through its form. signIn types the credentials, clicks the button, and
 * waits on the main looper while a progress dialog is up; it is package-visible because
 * ImportBookTest reuses it. Failures are read from the message of the latest dialog, and a
 * NetworkErrorStates switch makes the sign-in fail as if the service were unreachable. Signing out
 * is checked from the settings screen, which must clear the session and start the login screen.
 */
package com.landeto.readerShellApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.landeto.readerShellApp.booksLibrary.viewControllers.LibraryActivity;
import com.landeto.readerShellApp.booksLibrary.viewControllers.SettingsHelpActivity;
import com.landeto.readerShellApp.login.viewControllers.LoginActivity;

import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import debugstate.NetworkErrorStates;
import session.SessionManager;

/** Signing in from the login form, the messages of a failed login, and signing out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void signOut() {
        SessionManager.getInstance().logout();
    }

    static LoginActivity signIn(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Lets work posted during setup finish before the form is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.login_username)).setText(username);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        // The sign-in runs on a thread of its own and reports back through the main looper.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The wait applies only while the latest dialog is a ProgressDialog, so an error alert
        // shown at once skips it. It parks at most 200 times for 20 ms (20_000_000 nanoseconds),
        // about 4 seconds, draining the looper after each park.
        for (int i = 0; i < 200 && progress instanceof ProgressDialog && progress.isShowing(); i++) {
            LockSupport.parkNanos(20_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more drain after the progress dialog closes, so whatever the result posted, a
        // started activity or an alert, is in place.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void signInKeepsTheUserAndOpensTheLibrary() {
        LoginActivity activity = signIn("reader", "secret");

        assertTrue(SessionManager.getInstance().isSessionValid());
        assertEquals("reader", SessionManager.getInstance().getUser().getUsername());
        // The intent the login screen started must name LibraryActivity, and the login screen
        // itself must be finishing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoginsSayWhyAndKeepTheForm() {
        LoginActivity activity = signIn("reader", "");
        // An empty password fails without the progress wait and shows the missing-credentials
        // message.
        assertEquals(activity.getString(R.string.error_msg_missing_credentials), alertMessage());

        // The switch is kept outside this object: the next sign-in builds a fresh activity and
        // still fails.
        new NetworkErrorStates(activity).setLoginErrorEnabled(true);
        activity = signIn("reader", "secret");
        // An unreachable sign-in service is reported as the network being unavailable.
        assertEquals(activity.getString(R.string.error_msg_network_not_available), alertMessage());
        // The failed sign-in keeps no session and leaves the form open.
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signOutInSettingsForgetsTheUserAndReturnsToLogin() {
        signIn("reader", "secret");
        SettingsHelpActivity settings =
                Robolectric.buildActivity(SettingsHelpActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // No looper drain follows the click, so the sign-out and the start of the login screen
        // must already have happened inside it.
        settings.findViewById(R.id.settings_sign_out).performClick();

        assertFalse(SessionManager.getInstance().isLoggedIn());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
