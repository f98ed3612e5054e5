package com.landeto.readerShellApp.booksLibrary.viewControllers;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

/**
 * The library screen as its controller and its tabs see it.
 */
public interface LibraryView extends LifecycleOwner {
    /** The screen's activity, for dialogs and checks that need one. */
    Context getActivityContext();

    /** Shows the add-books button when the signed-in user may add books. */
    void updateAddBooksButton();

    /** Hides the progress dialog the screen shows while it works (a book being imported). */
    void hideProgressDialog();

    /** Moves accessibility focus to the screen's toolbar (after a tab change). */
    void sendAccessibilityFocus();
}
