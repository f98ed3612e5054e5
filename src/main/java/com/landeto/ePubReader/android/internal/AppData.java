/*
 * Keeps one process-wide AppData that callers install with setInstance and read through
 * instance(). Subclasses supply the application context, the exit activity, int values for the app
 * name and speech notification icon, sync clients and a flavor string.
 */
package com.landeto.ePubReader.android.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClientsProvider;

public abstract class AppData implements ApplicationContextAware {

    /**
     * Stays null until setInstance is called, so readers check instance() for null before use.
     */
    private static AppData instance;

    public static void setInstance(AppData data) {
        AppData.instance = data;
    }

    public static AppData instance() {
        return AppData.instance;
    }

    @NonNull
    @Override
    public abstract Context applicationContext();

    public abstract Class<? extends Activity> getExitActivity();

    public abstract int applicationName();

    public abstract int ttsNotificationIcon();

    public abstract ReaderDataSyncClientsProvider syncClientsProvider();

    public abstract String appFlavor();
}
