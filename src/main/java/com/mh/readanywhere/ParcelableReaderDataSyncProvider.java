package com.mh.readanywhere;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClients;
import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClientsProvider;

import java.io.File;
import java.net.URI;

/**
 * The Flutter app's sync clients provider: it makes one {@link ReadAnywhereSyncClients} per book
 * (its clients talk to the Dart side over the epub channel) and keeps the directory under which
 * the signed-in user's reader data lives. Only that directory travels in a Parcel; the clients are
 * made again on demand.
 */
public final class ParcelableReaderDataSyncProvider implements ReaderDataSyncClientsProvider, Parcelable {

    @Nullable
    private ReaderDataSyncClients readerDataSyncClients;

    @Nullable
    private String baseUserPersistencePath;

    public ParcelableReaderDataSyncProvider() {
    }

    private ParcelableReaderDataSyncProvider(Parcel in) {
        this.baseUserPersistencePath = in.readString();
    }

    @Nullable
    @Override
    public synchronized ReaderDataSyncClients getReaderDataSyncClients() {
        return readerDataSyncClients;
    }

    /**
     * Makes the clients for bookId; the service name is the platform the clients name to the
     * Dart side. The clients made are kept until {@link #resetReaderDataSyncClients()}.
     */
    @Nullable
    @Override
    public synchronized ReaderDataSyncClients createReaderDataSyncClients(@NonNull String serviceName, @NonNull String bookId) {
        readerDataSyncClients = new ReadAnywhereSyncClients(bookId, serviceName, this);
        return readerDataSyncClients;
    }

    @Override
    public synchronized void resetReaderDataSyncClients() {
        readerDataSyncClients = null;
    }

    @Override
    public synchronized void setBaseUserPersistencePath(@NonNull String path) {
        this.baseUserPersistencePath = path;
    }

    /**
     * The directory set by {@link #setBaseUserPersistencePath(String)}, as a file URI.
     *
     * @throws IllegalStateException when no user directory was set yet (no book was launched)
     */
    @NonNull
    public synchronized URI getBaseUserPersistencePath() {
        if (baseUserPersistencePath == null) {
            throw new IllegalStateException("No user persistence path set");
        }
        return new File(baseUserPersistencePath).toURI();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseUserPersistencePath);
    }

    public static final Creator<ParcelableReaderDataSyncProvider> CREATOR = new Creator<ParcelableReaderDataSyncProvider>() {
        @Override
        public ParcelableReaderDataSyncProvider createFromParcel(Parcel in) {
            return new ParcelableReaderDataSyncProvider(in);
        }

        @Override
        public ParcelableReaderDataSyncProvider[] newArray(int size) {
            return new ParcelableReaderDataSyncProvider[size];
        }
    };
}
