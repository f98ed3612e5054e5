package com.landeto.readerShellApp.application;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClientsProvider;
import com.landeto.ePubReader.android.internal.AppData;
import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.booksLibrary.viewControllers.LibraryActivity;
import com.mh.readanywhere.ReadAnywhereAppData;

/**
 * The native shell's app settings for the reader and the assignment screens: the readAnywhere
 * flavor (as its storage), and the library as the screen an assignment or book exits to.
 * ReaderApplication installs it at start.
 */
public final class ReaderShellAppData extends AppData {
    private final Context appContext;

    public ReaderShellAppData(Context appContext) {
        this.appContext = appContext;
    }

    @NonNull
    @Override
    public Context applicationContext() {
        return appContext;
    }

    @Override
    public Class<? extends Activity> getExitActivity() {
        return LibraryActivity.class;
    }

    @Override
    public int applicationName() {
        return R.string.app_name;
    }

    @Override
    public int ttsNotificationIcon() {
        return R.drawable.annotation_icon_box_black;
    }

    /** The one sync clients provider of the process, shared with the Flutter app's settings. */
    @Override
    public ReaderDataSyncClientsProvider syncClientsProvider() {
        return (ReaderDataSyncClientsProvider) ReadAnywhereAppData.syncClientsHolder.getValue();
    }

    @Override
    public String appFlavor() {
        return "readAnywhere";
    }
}
