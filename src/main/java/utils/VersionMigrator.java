package utils;

import android.app.Activity;

/**
 * Work to do when the app's major version changes, and checks to run after the screen resumes.
 */
public interface VersionMigrator {
    /**
     * Called once when the major version differs from the one last run.
     */
    void onUpgrade();

    /**
     * Called a short while after each resume of the library screen.
     */
    void checkUpgrade(Activity activity);
}
