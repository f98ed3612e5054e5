package com.landeto.readerShellApp.booksLibrary.viewControllers;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.landeto.ePubReader.android.utils.BusProvider;

/**
 * Registers the library screen on the app's event bus while it is started, so its @Subscribe
 * methods hear the events posted there (a refused login or session refresh), and unregisters it
 * when it stops.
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
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        BusProvider.unregister(view);
    }
}
