package util;

import android.text.TextUtils;

import java.io.File;

/**
 * File helpers of the assessment data.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The file at a local path; null when no path is given.
     */
    public static File fromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new File(path);
    }
}
