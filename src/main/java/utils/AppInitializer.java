package utils;

import android.content.Context;

/**
 * Work that the app's screens need done once per process before they show.
 */
public final class AppInitializer {
    private static boolean initialized;

    private AppInitializer() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
    }

    /**
     * The same once-per-process work, for callers that have a context at hand.
     */
    public static void initialize(Context context) {
        initialize();
    }
}
