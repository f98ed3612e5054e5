package com.landeto.readerShellApp.booksLibrary.viewControllers;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landeto.readerShellApp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

import importer.ViewIntentImporter;
import storage.StorageManager;

/**
 * Add books (for users whose flags allow it): the user picks a book file on the device and it is
 * copied into the library's storage folder, as a book opened from another app is.
 */
public class AddBooksFragment extends Fragment {
    private static final String TAG = AddBooksFragment.class.getSimpleName();

    private TextView statusView;

    private final ActivityResultLauncher<String[]> openDocument =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::onBookChosen);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_books, container, false);
        statusView = view.findViewById(R.id.add_books_status);
        view.findViewById(R.id.add_books_choose_file).setOnClickListener(
                v -> openDocument.launch(new String[]{"application/epub+zip", "application/octet-stream"}));
        return view;
    }

    /**
     * Imports the chosen file when its name or type says it is an .epub or .epkg book. Nothing is
     * done when the picker was cancelled.
     */
    void onBookChosen(Uri uri) {
        if (uri == null) {
            return;
        }
        String ext = bookExtension(displayName(uri), requireContext().getContentResolver().getType(uri));
        File storageDir = StorageManager.getInstance().getStorageDir();
        if (ext == null || storageDir == null) {
            statusView.setText(R.string.add_books_failed);
            return;
        }
        try {
            InputStream input = requireContext().getContentResolver().openInputStream(uri);
            ViewIntentImporter.importFile(input, uri, storageDir.getPath() + File.separator, ext);
            statusView.setText(getString(R.string.add_books_imported, uri.getLastPathSegment()));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Cannot open " + uri, e);
            statusView.setText(R.string.add_books_failed);
        }
    }

    /** The provider's display name for the file, else the URI text. */
    private String displayName(Uri uri) {
        Cursor cursor = requireContext().getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return uri.toString();
    }

    /** ".epkg" or ".epub" from the file's name, else from its type; null for other files. */
    static String bookExtension(String name, String type) {
        String lowerName = name.toLowerCase(Locale.ROOT);
        if (lowerName.endsWith(".epkg")) {
            return ".epkg";
        }
        if (lowerName.endsWith(".epub") || (type != null && type.contains("epub"))) {
            return ".epub";
        }
        return null;
    }
}
