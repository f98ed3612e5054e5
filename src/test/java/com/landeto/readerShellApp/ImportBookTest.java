package com.landeto.readerShellApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.landeto.readerShellApp.booksLibrary.viewControllers.LibraryActivity;
import com.landeto.readerShellApp.rest.models.login.CredentialLoginRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;

import services.LoginService;
import session.SessionManager;
import storage.StorageManager;

/** J4: a book opened from another app (ACTION_VIEW) is copied into the library and listed. */
@RunWith(RobolectricTestRunner.class)
public class ImportBookTest {

    @After
    public void signOut() {
        SessionManager.getInstance().logout();
    }

    @Test
    public void aBookOpenedWithActionViewJoinsTheLibrary() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager.getInstance().setUser(LoginService.login(
                new CredentialLoginRequest(null, context, "reader", "secret"), context).user);
        Uri book = Uri.parse("content://downloads/books/story.epub");
        shadowOf(context.getContentResolver()).registerInputStream(book,
                new ByteArrayInputStream("book".getBytes("UTF-8")));

        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class,
                new Intent(Intent.ACTION_VIEW, book, context, LibraryActivity.class)).setup().get();
        File imported = new File(StorageManager.getInstance().getStorageDir(), "story.epub");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The copy runs on a thread of its own and reports back through the main looper.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(progress.isShowing());
        assertTrue(imported.exists());
        ListView books = activity.findViewById(R.id.library_books_list);
        assertEquals(1, books.getAdapter().getCount());
        assertEquals("story.epub", books.getAdapter().getItem(0));
    }
}
