/*
 * Wraps one boolean so that it can travel in an Intent or Bundle as a Parcelable. The flag is
 * written as an int, 1 for true and 0 for false, and CREATOR rebuilds it from the parcel.
 */
package com.landeto.avalonSdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class AvalonFlagParcelable implements Parcelable {
    public static final Parcelable.Creator<AvalonFlagParcelable> CREATOR = new Parcelable.Creator<AvalonFlagParcelable>() {
        @Override
        public AvalonFlagParcelable createFromParcel(Parcel parcel) {
            return new AvalonFlagParcelable(parcel);
        }

        @Override
        public AvalonFlagParcelable[] newArray(int size) {
            return new AvalonFlagParcelable[size];
        }
    };
    public final boolean flag;

    public AvalonFlagParcelable(boolean z) {
        this.flag = z;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    public AvalonFlagParcelable(Parcel parcel) {
        // Any value other than 1 reads back as false, so this read must mirror the encoding in
        // writeToParcel.
        this.flag = parcel.readInt() == 1;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.flag ? 1 : 0);
    }
}
