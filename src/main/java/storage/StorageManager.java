package storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Where the library keeps its files, and the books found there.
 *
 * The library screen sets the storage folder when it starts (app-specific external storage, or
 * the app's files when that is not mounted); downloaded book chunks and entitlement data live in
 * folders under it. loadDocuments lists the book files (.epub, .epkg) in a folder, the ones the
 * library shows.
 */
public final class StorageManager {
    private static final String CHUNKS_CACHE_DIRECTORY = "chunks_cache";
    private static final String ENTITLEMENTS_DIRECTORY = "entitlements";
    private static final String[] DOCUMENT_EXTENSIONS = {".epub", ".epkg"};

    private static final StorageManager instance = new StorageManager();

    private File storageDir;
    private final List<File> documents = new ArrayList<>();

    private StorageManager() {
    }

    public static StorageManager getInstance() {
        return instance;
    }

    public synchronized void setStorageDir(File storageDir) {
        this.storageDir = storageDir;
    }

    public synchronized File getStorageDir() {
        return storageDir;
    }

    /**
     * The storage folder. Throws IllegalStateException before the library screen has set it.
     */
    public static File baseDirectory() {
        File dir = instance.getStorageDir();
        if (dir == null) {
            throw new IllegalStateException("The storage folder is not set yet");
        }
        return dir;
    }

    /**
     * The folder downloaded book chunks are kept in, made when missing.
     */
    public static File getChunksCacheDir() {
        return subdirectory(CHUNKS_CACHE_DIRECTORY);
    }

    /**
     * The folder entitlement data is kept in, made when missing.
     */
    public static File getEntitlementsDir() {
        return subdirectory(ENTITLEMENTS_DIRECTORY);
    }

    private static File subdirectory(String name) {
        File dir = new File(baseDirectory(), name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Lists the book files directly in the folder, sorted by name. The list is read again when
     * reload is true or when none has been read yet; otherwise the last one is kept.
     */
    public synchronized List<File> loadDocuments(File folder, boolean reload) {
        if (reload || documents.isEmpty()) {
            documents.clear();
            File[] files = folder == null ? null : folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && isDocument(file.getName())) {
                        documents.add(file);
                    }
                }
            }
            Collections.sort(documents);
        }
        return new ArrayList<>(documents);
    }

    public synchronized List<File> getDocuments() {
        return new ArrayList<>(documents);
    }

    /**
     * Forgets the listed books, when the library screen goes away.
     */
    public synchronized void cleanup() {
        documents.clear();
    }

    static boolean isDocument(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        for (String extension : DOCUMENT_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
