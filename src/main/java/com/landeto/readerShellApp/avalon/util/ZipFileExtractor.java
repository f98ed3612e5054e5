/*
 * Unpacks the zip archive at the given path into the ReadyData subfolder of the data folder.
 * Directory entries become folders, and file entries are copied in 4 KB reads, with parent folders
 * created as needed. The folder itself, not a single file, is returned as the successful Result.
 * Any IOException is logged and returned as a failed Result, and the archive is closed in every
 * case.
 */
package com.landeto.readerShellApp.avalon.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipFileExtractor extends FileExtractor {

    private final static String TAG = "ZipFileExtractor";

    /**
     * Constructor
     *
     * @param folderName Relative name of the folder where the archive will be extracted
     */
    public ZipFileExtractor(String folderName) {
        super(folderName);
    }

    /**
     * Constructor
     *
     * @param next The next extractor in the chain
     */
    public ZipFileExtractor(FileExtractor next) {
        super(next);
    }

    @Override
    public String destinationFolderName() {
        return "ReadyData";
    }

    @Override
    public Result extractFile(String name) {
        File destinationFolder = destinationFolder();
        // Only one level is created here; destinationFolder() has already made the data folder
        // above it.
        destinationFolder.mkdir();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(name);
            // The trailing separator keeps a sibling folder such as "ReadyData2" from passing the
            // prefix test below. An entry "../x.txt" resolves to the data folder's own x.txt,
            // lacks this prefix and throws. That stops the whole extraction, and files already
            // written stay in place.
            String destinationPath = destinationFolder.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Reject entries that would be written outside the destination folder
                if (!new File(destinationFolder, entry.getName()).getCanonicalPath().startsWith(destinationPath)) {
                    throw new IOException("Zip entry outside of the destination folder: " + entry.getName());
                }
                // Directory entries make a single level; file entries create their parents at the
                // next step, so archives without directory entries still extract.
                if (entry.isDirectory()) {
                    File dir = new File(destinationFolder, entry.getName());
                    dir.mkdir();
                    continue;
                }
                File newFile = new File(destinationFolder, entry.getName());
                newFile.getParentFile().mkdirs();
                // An existing file is left by createNewFile and then truncated by
                // FileOutputStream, so re-extracting overwrites earlier output.
                newFile.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                InputStream inputStream = null;
                try {
                    inputStream = zipFile.getInputStream(entry);
                    int bytesRead;
                    byte[] buffer = new byte[4096];
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        bufferedOutputStream.write(buffer, 0, bytesRead);
                    }
                    // Closing the buffered stream flushes its last bytes to the file. The finally
                    // blocks close the entry stream and the file stream even when a read fails.
                    bufferedOutputStream.close();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException while unzipping a file. Exception:\n" + e.toString());
            // Only IOException is caught here; the partial contents of the destination folder are
            // not removed.
            return Result.create(e);
        } finally {
            if (zipFile != null) {
                try {
                    // A failure to close the archive is only logged and does not change the Result
                    // already chosen.
                    zipFile.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException while closing a zip file. Exception:\n" + e.toString());
                }
            }
        }
        // The folder is returned, so a following extractor would receive a directory path.
        return Result.create(destinationFolder);
    }
}
