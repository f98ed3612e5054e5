package com.landeto.readerShellApp.booksLibrary.viewControllers;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.landeto.ePubReader.android.utils.BusProvider;
import com.squareup.otto.Subscribe;

import importer.BookImportedEvent;

/**
 * Registers the library screen on the app's event bus while it is started, so its @Subscribe
 * methods hear the events posted there (a refused login or session refresh), and unregisters it
 * when it stops. It also ends the screen's progress dialog when a book it imports is done.
 */
public class DefaultLibraryController implements LibraryController, DefaultLifecycleObserver {
    private final LibraryView view;

    public DefaultLibraryController(LibraryView view) {
        this.view = view;
        view.getLifecycle().addObserver(this);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        BusProvider.register(view);
        BusProvider.register(this);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        BusProvider.unregister(this);
        BusProvider.unregister(view);
    }

    @Subscribe
    public void onBookImported(BookImportedEvent event) {
        view.hideProgressDialog();
    }
}
