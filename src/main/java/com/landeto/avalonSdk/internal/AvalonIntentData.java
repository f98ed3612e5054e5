package com.landeto.avalonSdk.internal;

/**
 * What an intent that leaves Avalon for the host screen carries: the exit information (payload
 * flag: whether the assignment's progress was synced before leaving).
 */
public final class AvalonIntentData {
    public final AvalonFlagParcelable payload;

    public AvalonIntentData(AvalonFlagParcelable payload) {
        this.payload = payload;
    }
}
