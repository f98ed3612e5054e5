package com.mh.readanywhere.models;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The current assignment's overall progress, kept in the default shared preferences under the key
 * AvalonCore and AvalonExit read it from (a float, 0 to 1; 1 means complete).
 */
public final class ProgressPreferences {
    public static final String KEY_PROGRESS = "com.landeto.avalonSdk.util.KEY_PROGRESS";

    private ProgressPreferences() {
    }

    public static void setAssignmentProgress(Context context, double progress) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat(KEY_PROGRESS, (float) progress)
                .apply();
    }
}
