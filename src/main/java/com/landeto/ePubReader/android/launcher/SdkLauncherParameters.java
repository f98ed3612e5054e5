package com.landeto.ePubReader.android.launcher;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.landeto.ePubReader.android.annotations.dataMgr.AnnotationsDataMgr;
import com.landeto.ePubReader.android.dataprovider.SyncInfo;
import com.landeto.ePubReader.android.models.Book;
import com.landeto.ePubReader.android.viewRenderer.customization.RendererCustomizationManager;

/**
 * What a host gives SdkLauncherActivity to open a book: the context to start from, the book and
 * where to open it, whether the reader gets a task of its own, debug mode, and optionally an
 * annotation manager, a customization of the reader screen and sync info. Context, book and the
 * two flags are required.
 */
@AutoValue
public abstract class SdkLauncherParameters {

    public abstract Context context();

    public abstract Book book();

    @Nullable
    public abstract String launchCFI();

    public abstract boolean makeRendererUnique();

    public abstract boolean isDebugMode();

    @Nullable
    public abstract AnnotationsDataMgr dataMgr();

    @Nullable
    public abstract RendererCustomizationManager rendererCustomizationManager();

    @Nullable
    public abstract SyncInfo syncInfo();

    public static Builder builder() {
        return new AutoValue_SdkLauncherParameters.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setContext(Context context);

        public abstract Builder setBook(Book book);

        public abstract Builder setLaunchCFI(String launchCFI);

        public abstract Builder setMakeRendererUnique(boolean makeRendererUnique);

        public abstract Builder setIsDebugMode(boolean isDebugMode);

        public abstract Builder setDataMgr(AnnotationsDataMgr dataMgr);

        public abstract Builder setRendererCustomizationManager(RendererCustomizationManager rendererCustomizationManager);

        public abstract Builder setSyncInfo(SyncInfo syncInfo);

        public abstract SdkLauncherParameters build();
    }
}
