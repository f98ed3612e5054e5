/*
 * Exercises three screens under Robolectric, using helpers that build an activity or click a view
 * and then drain the main looper. Settings must change its title, user line and sign-out button
 * according to whether SessionManager holds a user. Debug switches are flipped by clicks and read
 * back through AssignmentAccessChecker and NetworkErrorStates built on the application context.
 * Adding books is driven by answering the document picker's result: the chosen stream is copied
 * into a temporary library folder set on StorageManager, a .txt file is refused, and a URI with no
 * file name takes its type from the provider's display-name column.
 */
package com.landeto.readerShellApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.landeto.readerShellApp.booksLibrary.viewControllers.AddNonentitledBooksActivity;
import com.landeto.readerShellApp.booksLibrary.viewControllers.SettingsHelpActivity;
import com.landeto.readerShellApp.debugSettings.viewControllers.DebugSettingsActivity;
import com.landeto.readerShellApp.rest.models.login.CredentialLoginRequest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;

import debugstate.AssignmentAccessChecker;
import debugstate.NetworkErrorStates;
import services.LoginService;
import session.SessionManager;
import storage.StorageManager;

/**
 * Settings and help, debug settings, add books.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndToolsTest {

    /**
     * A fresh folder for each test, deleted afterwards, so the library starts empty.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void signOut() {
        SessionManager.getInstance().logout();
    }

    /**
     * Package-visible so other tests in this package can reuse it; setup() runs create, start and
     * resume before the drain.
     */
    static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The drain lets work posted by the click listener run before the caller checks.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowWhoIsSignedInAndOfferSignOutOnlyThen() {
        // No one is signed in yet, so the screen shows the help title and hides sign-out.
        SettingsHelpActivity help = open(SettingsHelpActivity.class);
        assertEquals(help.getString(R.string.help_title), help.getTitle().toString());
        assertEquals(View.GONE, help.findViewById(R.id.settings_sign_out).getVisibility());

        Context context = RuntimeEnvironment.getApplication();
        // Only the user is stored, not the device; the settings screen needs only the user.
        SessionManager.getInstance().setUser(LoginService.login(
                new CredentialLoginRequest(null, context, "reader", "secret"), context).user);
        SettingsHelpActivity settings = open(SettingsHelpActivity.class);
        assertEquals(settings.getString(R.string.setting_title), settings.getTitle().toString());
        assertEquals(settings.getString(R.string.settings_signed_in_as, "reader"),
                ((TextView) settings.findViewById(R.id.settings_user_name)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_sign_out).getVisibility());
        assertEquals(settings.getString(R.string.settings_version, "1.0.0"),
                ((TextView) settings.findViewById(R.id.settings_app_version)).getText().toString());
    }

    @Test
    public void debugSwitchesTurnAssignmentsOffAndLoginsIntoNetworkErrors() {
        Context context = RuntimeEnvironment.getApplication();
        DebugSettingsActivity debug = open(DebugSettingsActivity.class);
        // Opens the feature-flag page first so the switch exists, then flips it.
        click(debug, R.id.debug_settings_feature_flags);
        click(debug, R.id.feature_flag_assignments_switch);
        // A new checker reads the stored flag, so it sees the change made through the screen.
        assertTrue(new AssignmentAccessChecker(context).isBlocked());

        // Back returns to the list of debug pages before the network-error page is opened.
        debug.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(debug, R.id.debug_settings_network_errors);
        click(debug, R.id.login_switch);
        assertTrue(new NetworkErrorStates(context).isLoginErrorEnabled());
        // Only the login switch was flipped; the library error stays off.
        assertFalse(new NetworkErrorStates(context).isLibraryErrorEnabled());
    }

    @Test
    public void addBooksCopiesAChosenBookIntoTheLibraryAndRefusesOtherFiles() throws Exception {
        File library = folder.newFolder("library");
        // Points the storage singleton at the temporary folder so the copy lands there.
        StorageManager.getInstance().setStorageDir(library);
        AddNonentitledBooksActivity activity = open(AddNonentitledBooksActivity.class);
        Uri book = Uri.parse("content://downloads/books/story.epub");
        shadowOf(activity.getContentResolver()).registerInputStream(book,
                new ByteArrayInputStream("book".getBytes("UTF-8")));

        click(activity, R.id.add_books_choose_file);
        // The click starts a picker for a result; the test answers it in place of a real picker.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(book));
        File imported = new File(library, "story.epub");
        // The copy runs off the main thread and writes the file directly, so the test polls the
        // file for at most 100 rounds of 20 ms, about 2 seconds, without draining the looper.
        for (int i = 0; i < 100 && !imported.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(imported.exists());

        click(activity, R.id.add_books_choose_file);
        picker = shadowOf(activity).getNextStartedActivityForResult();
        // A .txt URI is refused, and the status view shows the failure text after the drain.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://downloads/notes.txt")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.add_books_failed),
                ((TextView) activity.findViewById(R.id.add_books_status)).getText().toString());

        // A document whose address carries no file name: its provider answers "biology.epkg" for
        // the display-name column, and that decides the type.
        Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        shadowOf(activity.getContentResolver()).registerInputStream(document,
                new ByteArrayInputStream("book".getBytes("UTF-8")));
        // moveToFirst succeeds and every column returns the same string, so whichever column the
        // activity reads, it gets that display name.
        shadowOf(activity.getContentResolver()).setCursor(document, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return "biology.epkg"; }
            @Override public void close() { }
        });
        click(activity, R.id.add_books_choose_file);
        picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        // The saved name joins the URI's last segment, 42, with the display name's extension:
        // 42.epkg.
        imported = new File(library, "42.epkg");
        for (int i = 0; i < 100 && !imported.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(imported.exists());
    }
}
