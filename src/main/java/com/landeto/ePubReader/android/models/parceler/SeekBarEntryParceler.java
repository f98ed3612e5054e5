/*
 * Writes a SeekBarEntry into an Android Parcel and rebuilds it from one, so entries can pass
 * between components. The creator wraps the data source it reads in a new DataSourceContainer to
 * build the entry.
 */
package com.landeto.ePubReader.android.models.parceler;

import android.os.Parcel;
import android.os.Parcelable;

import com.landeto.ePubReader.android.models.DataSourceContainer;
import com.landeto.ePubReader.android.models.EPubDataSource;
import com.landeto.ePubReader.android.models.SeekBarEntry;

public class SeekBarEntryParceler implements Parceler<SeekBarEntry> {
    @Override
    public Parcelable.Creator<SeekBarEntry> getCreator() {
        return new Parcelable.Creator<SeekBarEntry>() {
            @Override
            public SeekBarEntry createFromParcel(Parcel parcel) {
                // Reads must follow the write order in writeToParcel: data source, then CFI
                // string, then part path. A change to either side must be mirrored in the other.
                EPubDataSource ds = parcel.readParcelable(EPubDataSource.class.getClassLoader());
                String cfi = parcel.readString();
                String partPath = parcel.readString();
                return new SeekBarEntry(new DataSourceContainer(ds), cfi, partPath);
            }

            @Override
            public SeekBarEntry[] newArray(int i) {
                return new SeekBarEntry[i];
            }
        };
    }

    @Override
    public void writeToParcel(SeekBarEntry obj, Parcel parcel, int flags) {
        parcel.writeParcelable(obj.getEpubDataSource(), flags);
        parcel.writeString(obj.getCfiStringRep());
        parcel.writeString(obj.getPath());
    }

    @Override
    public int describeContents(SeekBarEntry obj) {
        // 0 declares no file descriptors in the flattened entry.
        return 0;
    }
}
