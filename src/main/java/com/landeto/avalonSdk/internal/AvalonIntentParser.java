package com.landeto.avalonSdk.internal;

import android.os.Bundle;

/**
 * Reads the extras with which Avalon returns to the host screen (AvalonExit puts them on the exit
 * intent).
 */
public final class AvalonIntentParser {
    private AvalonIntentParser() {
    }

    /**
     * The Avalon exit information in the extras, or null when they have none (or are null).
     */
    public static AvalonIntentData parse(Bundle extras) {
        AvalonFlagParcelable exitInfo = AvalonExit.getExitInfoFromBundle(extras);
        return exitInfo == null ? null : new AvalonIntentData(exitInfo);
    }
}
