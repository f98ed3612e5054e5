package storage;

import android.content.Context;

import java.io.File;

/**
 * The app's storage folder: a folder of the given name in the app's files.
 */
public class AppStorage {
    private final File rootDirectory;

    public AppStorage(Context context, String name) {
        this.rootDirectory = new File(context.getFilesDir(), name);
    }

    public File getRootDirectory() {
        if (!rootDirectory.isDirectory()) {
            rootDirectory.mkdirs();
        }
        return rootDirectory;
    }
}
