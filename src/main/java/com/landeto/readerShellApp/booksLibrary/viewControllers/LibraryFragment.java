package com.landeto.readerShellApp.booksLibrary.viewControllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.readerShellApp.R;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import importer.BookImportedEvent;
import storage.StorageManager;

/**
 * The Library tab: the book files (.epub, .epkg) in the library's storage folder, listed again
 * each time the tab resumes and when a book has been imported, or a note when there are none.
 */
public class LibraryFragment extends Fragment {
    public static final String TAG = LibraryFragment.class.getSimpleName();

    private ArrayAdapter<String> adapter;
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
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.register(this);
        showBooks();
        if (getActivity() instanceof LibraryView) {
            ((LibraryView) getActivity()).sendAccessibilityFocus();
        }
    }

    @Override
    public void onPause() {
        BusProvider.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onBookImported(BookImportedEvent event) {
        showBooks();
    }

    private void showBooks() {
        StorageManager storage = StorageManager.getInstance();
        List<File> books = storage.loadDocuments(storage.getStorageDir(), true);
        adapter.clear();
        for (File book : books) {
            adapter.add(book.getName());
        }
        emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
