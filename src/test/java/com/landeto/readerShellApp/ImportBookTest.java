/*
 * Drives the import path under Robolectric. A test signs in through the login form and registers a
 * small in-memory EPUB as the content behind a content URI. It then sends an implicit ACTION_VIEW,
 * which must resolve to LibraryActivity, and polls the main looper until the progress dialog
 * closes, so each test starts from a library holding the copied book. The tap test follows two
 * started activities, the launcher and then the renderer, and checks the unpacked chapter on disk.
 * Session state lives in a singleton, so signOut clears it after every test.
 */
package com.landeto.readerShellApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.landeto.ePubReader.android.launcher.SdkLauncherActivity;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity;
import com.landeto.epubreader.FlutterReaderLaunch;
import com.landeto.readerShellApp.booksLibrary.viewControllers.LibraryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import session.SessionManager;
import storage.StorageManager;

/**
 * A book sent by another app (ACTION_VIEW) reaches the library, is copied into it and listed,
 * and a tapped book opens in the reader (an assignment link: AssignmentDownloadTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ImportBookTest {

    /**
     * Robolectric's application; its package manager and content resolver are the ones the
     * activities under test use, so intent resolution and the URI registration go through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        // SessionManager is a singleton, so a user left signed in would carry into the next test.
        SessionManager.getInstance().logout();
    }

    /** The screen an implicit ACTION_VIEW of [uri] reaches, as the system would pick it. */
    private ActivityController<LibraryActivity> openWith(Uri uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        // Resolves against the manifest's intent filters with no extra flags. If no filter accepts
        // the URI, target is null and the next line throws, failing the test.
        ResolveInfo target = context.getPackageManager().resolveActivity(view, 0);
        assertEquals(LibraryActivity.class.getName(), target.activityInfo.name);
        // buildActivity needs an explicit component, so the resolved name is set on the intent,
        // which keeps the action and data the system would deliver.
        view.setComponent(new ComponentName(context, target.activityInfo.name));
        // setup() runs the activity through create, start and resume, so the import starts from
        // the activity's own lifecycle.
        return Robolectric.buildActivity(LibraryActivity.class, view).setup();
    }

    /** A one-chapter EPUB. */
    private static byte[] epub() throws Exception {
        // Closing the ZipOutputStream at the end of the try block writes the archive's central
        // directory, which must happen before toByteArray reads the bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // container.xml points at the package document, which lists one chapter in its
            // manifest and spine: the chain a reader follows to reach the content.
            String[][] entries = {
                    {"META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\""
                            + " version=\"1.0\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>"},
                    {"OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\"><metadata/>"
                            + "<manifest><item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                            + "<spine><itemref idref=\"c1\"/></spine></package>"},
                    {"OEBPS/ch1.xhtml", "<html><body><p>Once upon a time.</p></body></html>"}};
            for (String[] entry : entries) {
                // putNextEntry closes the previous entry, so each write lands in its own file.
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /** Signs in at the launcher, then another app opens story.epub: the library imports it. */
    private LibraryActivity importStory() throws Exception {
        // Signs in through the real form so the library finds a session; LibraryScreenTest shows
        // that a signed-out user is sent away.
        LoginTest.signIn("reader", "secret");
        Uri book = Uri.parse("content://downloads/books/story.epub");
        // A ByteArrayInputStream can be read only once, so each test imports the book only once.
        // It is registered before the activity opens, so the import's read finds the bytes.
        shadowOf(context.getContentResolver()).registerInputStream(book, new ByteArrayInputStream(epub()));

        LibraryActivity activity = openWith(book).get();
        // Taken right after setup, so this is the dialog the import shows. If no dialog showed,
        // progress is null and the loop throws.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The copy runs on a thread of its own and reports back through the main looper.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            // At most 200 rounds of 20 ms, about 4 seconds. Each round drains the main looper so
            // the completion callback posted from the copy thread can run and close the dialog.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the time ran out with the dialog still open.
        assertFalse(progress.isShowing());
        return activity;
    }

    @Test
    public void aBookOpenedWithActionViewJoinsTheLibrary() throws Exception {
        LibraryActivity activity = importStory();

        // The copy keeps the URI's last path segment as its file name in the storage directory.
        assertTrue(new File(StorageManager.getInstance().getStorageDir(), "story.epub").exists());
        ListView books = activity.findViewById(R.id.library_books_list);
        assertEquals(1, books.getAdapter().getCount());
        // The adapter's items are the file names of the library's books.
        assertEquals("story.epub", books.getAdapter().getItem(0));
    }

    @Test
    public void aTappedBookOpensInTheReader() throws Exception {
        ListView books = importStory().findViewById(R.id.library_books_list);
        FlutterReaderLaunch.INSTANCE.bindReadAloud();

        // Taps row 0, the imported book; no row view or id is passed.
        books.performItemClick(null, 0, 0);
        Intent launch = null;
        String launcherName = SdkLauncherActivity.class.getName();
        // The book is expanded in the background; the screens started before it are passed over.
        for (int i = 0; i < 200 && (launch == null || !launcherName.equals(launch.getComponent().getClassName())); i++) {
            // The same 200 rounds of 20 ms as the import. Each round takes the next started
            // activity, so any earlier start that is not SdkLauncherActivity is consumed and
            // skipped.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // If nothing started in time, launch is still null and this line throws instead of
        // comparing.
        assertEquals(launcherName, launch.getComponent().getClassName());
        // Only create() is run on the launcher. That is enough for it to start the next activity,
        // whose intent is read off its shadow.
        SdkLauncherActivity launcher = Robolectric.buildActivity(SdkLauncherActivity.class, launch).create().get();
        ActivityController<RendererActivity> reader =
                Robolectric.buildActivity(RendererActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // Advances the main looper's clock by 3 seconds so delayed work posted by the renderer
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The title is the file name without its .epub extension.
        assertEquals("story", reader.get().getSupportActionBar().getTitle());
        assertTrue(reader.get().getBook().isDataSourceAtIndexAvailable(0));
        // The book is unpacked into a folder named after it, keeping the archive's inner paths:
        // story/OEBPS/ch1.xhtml.
        assertTrue(new File(StorageManager.getInstance().getStorageDir(), "story/OEBPS/ch1.xhtml").isFile());
        // Destroying the renderer ends its lifecycle so it does not outlive the test.
        reader.destroy();
    }
}
