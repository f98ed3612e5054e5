package com.landeto.ePubReader.android.models.parceler;

import android.os.Parcel;
import android.os.Parcelable;

/** Writes a model to a Parcel and reads it back, for models whose Parcelable code lives apart. */
public interface Parceler<T> {
    Parcelable.Creator<T> getCreator();

    void writeToParcel(T obj, Parcel parcel, int flags);

    int describeContents(T obj);
}
