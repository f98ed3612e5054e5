package com.landeto.ePubReader.android.models.parceler;

import android.os.Parcel;
import android.os.Parcelable;

import com.landeto.ePubReader.android.models.UnzipDataSource;

import java.io.File;

/**
 * Writes the compressed file, the folder it expands under and the name, in that order. The
 * folder written is the parent of the per-book folder, which UnzipDataSource derives again.
 */
public class UnzipDataSourceParceler implements Parceler<UnzipDataSource> {
    @Override
    public Parcelable.Creator<UnzipDataSource> getCreator() {
        return new Parcelable.Creator<UnzipDataSource>() {
            @Override
            public UnzipDataSource createFromParcel(Parcel parcel) {
                File compressed = (File) parcel.readSerializable();
                File expandUnder = (File) parcel.readSerializable();
                String name = parcel.readString();
                return new UnzipDataSource(compressed, expandUnder, name);
            }

            @Override
            public UnzipDataSource[] newArray(int size) {
                return new UnzipDataSource[size];
            }
        };
    }

    @Override
    public void writeToParcel(UnzipDataSource obj, Parcel parcel, int flags) {
        File location = obj.getLocationToExpand();
        parcel.writeSerializable(obj.getCompressedSrcFile());
        parcel.writeSerializable(obj.getCompressedSrcFile() != null ? location.getParentFile() : location);
        parcel.writeString(obj.getName());
    }

    @Override
    public int describeContents(UnzipDataSource obj) {
        return 0;
    }
}
