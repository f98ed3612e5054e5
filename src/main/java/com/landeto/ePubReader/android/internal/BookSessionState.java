/*
 * Per-book holder pairing a fixed Book with a volatile loaded flag, raw page and chapter maps, and
 * observer and pending lists; every other field is public and unsynchronized.
 */
package com.landeto.ePubReader.android.internal;

import com.landeto.ePubReader.android.models.Book;

import java.util.ArrayList;
import java.util.HashMap;

public final class BookSessionState {
    public static final int STATE_IDLE = 0;

    public final Book book;
    public volatile boolean loaded = false;

    public HashMap pageMap = new HashMap<>();

    public HashMap chapterMap = new HashMap<>();

    public ArrayList observers = new ArrayList<>();
    public ArrayList pendingQueue = new ArrayList<>();

    public BookSessionState(Book book) {
        this.book = book;
    }
}
