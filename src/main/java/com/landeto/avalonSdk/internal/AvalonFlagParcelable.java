package com.landeto.avalonSdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.j;

public final class AvalonFlagParcelable implements Parcelable {
    public static final Parcelable.Creator<AvalonFlagParcelable> CREATOR = new j(24);
    public final boolean flag;

    public AvalonFlagParcelable(boolean z) {
        this.flag = z;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    public AvalonFlagParcelable(Parcel parcel) {
        // Any value other than 1 reads as false. writeToParcel writes only 0 or 1, so the flag
        // survives a round trip.
        this.flag = parcel.readInt() == 1;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.flag ? 1 : 0);
    }
}
