/*
 * Supplies the reader library's AppData with this app's context, flavor string, app name and TTS
 * notification icon resources, the activity class used on exit, and a sync clients provider. The
 * provider is held in a static Kotlin lazy, so every instance of this class hands back the same
 * provider object, built on the first call to syncClientsProvider.
 */
package com.mh.readanywhere;

import android.content.Context;

import androidx.annotation.StringRes;

import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClientsProvider;
import com.landeto.ePubReader.android.internal.AppData;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

public final class ReadAnywhereAppData extends AppData {
    public final Context appContext;
    public final String flavor = "readAnywhere";
    public final Class exitActivity = MainActivity.class;

    public ReadAnywhereAppData(Context appContext) {
        this.appContext = appContext;
    }

    @NotNull
    @Override
    public Context applicationContext() {
        return this.appContext;
    }

    @NotNull
    @Override
    public String appFlavor() {
        return flavor;
    }

    @StringRes
    @Override
    public int applicationName() {
        return R.string.app_name;
    }

    @Override
    public int ttsNotificationIcon() {
        return R.drawable.annotation_icon_box_black;
    }

    @NotNull
    @Override
    public Class getExitActivity() {
        return this.exitActivity;
    }

    // Shared sync clients provider, created on first use.
    public static final Lazy syncClientsHolder = LazyKt.lazy(ParcelableReaderDataSyncProvider::new);

    @NotNull
    @Override
    public ReaderDataSyncClientsProvider syncClientsProvider() {
        // The cast holds because the lazy's initializer is the ParcelableReaderDataSyncProvider
        // constructor; LazyKt.lazy defaults to synchronized mode, so concurrent first calls still
        // get one instance.
        return (ParcelableReaderDataSyncProvider) syncClientsHolder.getValue();
    }
}
