/*
 * Two parallel lists, the files in books and their names in the adapter, are rebuilt together by
 * showBooks, so a tapped row's position finds the matching file. Listing runs on every resume and,
 * while the fragment is registered on the bus between onResume and onPause, on each
 * BookImportedEvent. A tap wraps the file in a one-source Book for the signed-in user and hands it
 * to the reader's launcher only after the data source's transaction succeeds.
 */
package com.landeto.readerShellApp.booksLibrary.viewControllers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClientsProvider;
import com.landeto.ePubReader.android.dataprovider.SyncInfo;
import com.landeto.ePubReader.android.internal.AppData;
import com.landeto.ePubReader.android.launcher.SdkLauncherActivity;
import com.landeto.ePubReader.android.launcher.SdkLauncherParameters;
import com.landeto.ePubReader.android.models.Book;
import com.landeto.ePubReader.android.models.EPubDataSource;
import com.landeto.ePubReader.android.models.UserContext;
import com.landeto.ePubReader.android.models.UserRole;
import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.login.models.RAUser;
import com.landeto.readerShellApp.models.ChunkInfo;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import importer.BookImportedEvent;
import session.SessionManager;
import storage.StorageManager;

/**
 * The Library tab: the book files (.epub, .epkg) in the library's storage folder, listed again
 * each time the tab resumes and when a book has been imported, or a note when there are none.
 * A tapped book opens in the reader.
 */
public class LibraryFragment extends Fragment {
    public static final String TAG = LibraryFragment.class.getSimpleName();

    /**
     * Rows show only file names, in the same order as books, since both are filled by the same
     * loop.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Same order as the adapter's rows; the click listener looks up the tapped file here by
     * position.
     */
    private final List<File> books = new ArrayList<>();
    private View emptyView;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        ListView list = view.findViewById(R.id.library_books_list);
        emptyView = view.findViewById(R.id.library_empty);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<>());
        list.setAdapter(adapter);
        // The position is valid for books because showBooks never changes one list without the
        // other.
        list.setOnItemClickListener((parent, row, position, id) -> openBook(books.get(position)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so imports that finish while paused are not heard; the
        // showBooks call below lists them on return.
        BusProvider.register(this);
        showBooks();
        if (getActivity() instanceof LibraryView) {
            ((LibraryView) getActivity()).sendAccessibilityFocus();
        }
    }

    @Override
    public void onPause() {
        // Paired with the register call in onResume, so the fragment is on the bus only while
        // resumed.
        BusProvider.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onBookImported(BookImportedEvent event) {
        showBooks();
    }

    private void showBooks() {
        StorageManager storage = StorageManager.getInstance();
        books.clear();
        // Replaces the whole list each time, so removed files drop out and nothing is listed
        // twice.
        books.addAll(storage.loadDocuments(storage.getStorageDir(), true));
        adapter.clear();
        for (File book : books) {
            adapter.add(book.getName());
        }
        // An empty folder shows the note instead of a blank list.
        emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the book file through the reader's launcher, as the reader's other launchers build its
     * parameters: the file is the book's one package, expanded first into the folder beside it
     * that the reader reads it from (kept for the next time), for the signed-in user.
     */
    private void openBook(File file) {
        // Without a signed-in user the tap does nothing, because the user context and sync info
        // below need the user's id.
        RAUser user = SessionManager.getInstance().getUser();
        if (user == null) {
            return;
        }
        // The callback uses this application context rather than requireContext(), which throws
        // once the fragment is detached, as it may be by the time the source is ready.
        Context context = requireContext().getApplicationContext();
        // The file name serves as both chunk identifiers and, below, as the book identifier, so
        // the same file opens as the same book each time.
        EPubDataSource source = new ChunkInfo(file.getName(), file.getName(), file).createDataSource(context);
        source.markCompleteIfOnDisk();
        source.beginTransaction(new EPubDataSource.FetchCallbacks() {
            @Override
            public void onSuccess(File expandedDirectory) {
                Book book = new Book(Collections.singletonList(source));
                book.setBookIdentifier(file.getName());
                // Strips only the last extension: "biology.epub" gives "biology", "a.b.epkg" gives
                // "a.b", and a name without a dot stays whole.
                book.setBookTitle(file.getName().replaceFirst("\\.[^.]*$", ""));
                book.setUserContext(new UserContext(user.getId(), UserRole.LEARNER, null, null));
                ReaderDataSyncClientsProvider syncClients = AppData.instance().syncClientsProvider();
                if (syncClients != null) {
                    // The reader's per-user data path is the app's files folder plus "/users/" and
                    // the user's id, so each user's data is kept apart.
                    syncClients.setBaseUserPersistencePath(context.getFilesDir() + "/users/" + user.getId());
                }
                SdkLauncherActivity.launch(SdkLauncherParameters.builder()
                        .setContext(context)
                        .setBook(book)
                        .setMakeRendererUnique(false)
                        .setSyncInfo(SyncInfo.create(user.getId(), null, null))
                        .setIsDebugMode(false)
                        .build());
            }

            @Override
            public void onFailure(Error error) {
                // A failure is only logged; the list stays as it was and no message is shown.
                Log.e(TAG, "Could not open " + file, error);
            }
        });
    }
}
