/*
 * Holds one process-wide HostEnvironment that the host installs through setInstance and other code
 * reads through instance(). Subclasses supply the files directory, cheat visibility and exit
 * intent.
 */
package com.landeto.avalonSdk.util;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Bundle for host environment information.
 */
public abstract class HostEnvironment {

    public static HostEnvironment instance;

    public abstract File getFilesDir();

    public abstract boolean shouldShowCheats();

    public abstract Intent getIntentForExitAssignment(Context context);

    public static HostEnvironment instance() {
        return instance;
    }

    public static void setInstance(HostEnvironment newInstance) {
        instance = newInstance;
    }
}
