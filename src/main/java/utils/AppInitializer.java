package utils;

import android.content.Context;

/**
 * Where the app's screens ask for the once-per-process setup before they show. The setup that is
 * known so far (storage, the assessment engine, Branch) runs in ReaderApplication.onCreate, so
 * nothing is left to do here yet.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void initialize() {
    }

    public static void initialize(Context context) {
        initialize();
    }
}
