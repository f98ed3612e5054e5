package com.landeto.readerShellApp.booksLibrary.viewControllers;

/**
 * The library screen's controller: it connects the screen to the app's events while the screen
 * is started (see DefaultLibraryController).
 */
public interface LibraryController {
}
