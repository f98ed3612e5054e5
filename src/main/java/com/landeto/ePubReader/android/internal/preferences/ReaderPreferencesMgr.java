package com.landeto.ePubReader.android.internal.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** The reader's stored settings, in one preferences file. */
public final class ReaderPreferencesMgr {
    private static final String PREFERENCES_NAME = "reader_preferences";

    private static final String KEY_TEXT_ZOOM = "text_zoom";
    private static final String KEY_LAST_LOCATION_EVT_HANDLED = "was_last_location_evt_handled";
    private static final String KEY_PREFERRED_LANGUAGE = "preferred_language";
    private static final String KEY_DOWNLOADED_ASSET_NAMES = "downloaded_asset_names";
    private static final String KEY_SEARCH_QUERY = "search_query";
    private static final String KEY_AVALON_TOKEN = "avalon_token";

    /** The WebView text zoom of a page at normal size, in percent. */
    public static final int DEFAULT_TEXT_ZOOM = 100;

    private ReaderPreferencesMgr() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The text zoom of book pages, in percent. */
    public static ReaderPreference<Integer> getTextZoom(Context context) {
        return new ReaderPreference.IntPreference(preferences(context), KEY_TEXT_ZOOM, DEFAULT_TEXT_ZOOM);
    }

    /** Whether this reading session already handled the event that restores the last location. */
    public static ReaderPreference<Boolean> getWasLastLocationEvtHandled(Context context) {
        return new ReaderPreference.BooleanPreference(preferences(context), KEY_LAST_LOCATION_EVT_HANDLED, false);
    }

    /** The language the reader prefers for glossary entries; the device's language by default. */
    public static ReaderPreference<String> getPreferredLanguage(Context context) {
        return new ReaderPreference.StringPreference(preferences(context), KEY_PREFERRED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /** The names of the book files expanded on this device. */
    public static ReaderPreference<Set<String>> getDownloadedAssetNames(Context context) {
        return new ReaderPreference.StringSetPreference(preferences(context), KEY_DOWNLOADED_ASSET_NAMES, new HashSet<>());
    }

    /** The last text searched for in a book. */
    public static ReaderPreference<String> getSearchQuery(Context context) {
        return new ReaderPreference.StringPreference(preferences(context), KEY_SEARCH_QUERY, "");
    }

    /** The session token of an assignment link waiting to be opened. */
    public static AvalonTokenPreference getAvalonToken(Context context) {
        return new AvalonTokenPreference(preferences(context), KEY_AVALON_TOKEN);
    }
}
