package com.landeto.ePubReader.android.internal.preferences;

import android.content.SharedPreferences;

/** The session token of an assignment link that opened the app, kept until it is used. */
public final class AvalonTokenPreference extends ReaderPreference.StringPreference {
    AvalonTokenPreference(SharedPreferences preferences, String key) {
        super(preferences, key, "");
    }

    public String getToken() {
        return getValue();
    }

    public void setToken(String token) {
        putValue(token);
    }
}
