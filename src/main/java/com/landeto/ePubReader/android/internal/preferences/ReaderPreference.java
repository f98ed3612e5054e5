/*
 * Wraps one SharedPreferences entry as a typed value. Each instance pairs a preferences file and a
 * key with a default, and the nested int, boolean, string and string-set subclasses map getValue
 * and putValue onto the matching SharedPreferences getter and editor putter. No value is cached in
 * the object, so two instances built for the same key always read the same stored entry. Every
 * write and clear goes through apply() on a fresh editor.
 */
package com.landeto.ePubReader.android.internal.preferences;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * One stored reader setting: where it lives (preferences and key), its default value, and typed
 * access to it.
 */
public abstract class ReaderPreference<T> {
    private final SharedPreferences preferences;
    private final String key;
    private final T defaultValue;

    protected ReaderPreference(SharedPreferences preferences, String key, T defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getKey() {
        return key;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /** The stored value, or the default when none is stored. */
    public abstract T getValue();

    /**
     * Writes through apply(), which changes the in-memory preferences at once and stores them to
     * disk later.
     */
    public abstract void putValue(T value);

    /** Forgets the stored value, so getValue() gives the default again. */
    public void clear() {
        // The subclasses pass defaultValue to every getter, so a removed key reads back as that
        // default.
        preferences.edit().remove(key).apply();
    }

    static final class IntPreference extends ReaderPreference<Integer> {
        /**
         * Takes a primitive int, so the default is never null and unboxing it in getInt cannot
         * fail.
         */
        IntPreference(SharedPreferences preferences, String key, int defaultValue) {
            super(preferences, key, defaultValue);
        }

        @Override
        public Integer getValue() {
            return getPreferences().getInt(getKey(), getDefaultValue());
        }

        @Override
        public void putValue(Integer value) {
            // The Integer is unboxed for putInt, so a null value throws NullPointerException.
            getPreferences().edit().putInt(getKey(), value).apply();
        }
    }

    static final class BooleanPreference extends ReaderPreference<Boolean> {
        BooleanPreference(SharedPreferences preferences, String key, boolean defaultValue) {
            super(preferences, key, defaultValue);
        }

        @Override
        public Boolean getValue() {
            return getPreferences().getBoolean(getKey(), getDefaultValue());
        }

        @Override
        public void putValue(Boolean value) {
            getPreferences().edit().putBoolean(getKey(), value).apply();
        }
    }

    /**
     * Left non-final so that AvalonTokenPreference can extend it with token-named accessors.
     */
    static class StringPreference extends ReaderPreference<String> {
        StringPreference(SharedPreferences preferences, String key, String defaultValue) {
            super(preferences, key, defaultValue);
        }

        @Override
        public String getValue() {
            return getPreferences().getString(getKey(), getDefaultValue());
        }

        @Override
        public void putValue(String value) {
            getPreferences().edit().putString(getKey(), value).apply();
        }
    }

    static final class StringSetPreference extends ReaderPreference<Set<String>> {
        StringSetPreference(SharedPreferences preferences, String key, Set<String> defaultValue) {
            super(preferences, key, defaultValue);
        }

        /** A copy of the stored set, which callers may change and put back. */
        @Override
        public Set<String> getValue() {
            // The stored set is null only when the default passed in was null and nothing is
            // stored under the key.
            Set<String> stored = getPreferences().getStringSet(getKey(), getDefaultValue());
            // The set is copied so that callers can edit it without changing the set the
            // preferences object holds.
            return stored == null ? null : new HashSet<>(stored);
        }

        @Override
        public void putValue(Set<String> value) {
            // The caller's set is copied, so changes the caller makes after this call do not reach
            // the stored value.
            getPreferences().edit().putStringSet(getKey(), value == null ? null : new HashSet<>(value)).apply();
        }
    }
}
