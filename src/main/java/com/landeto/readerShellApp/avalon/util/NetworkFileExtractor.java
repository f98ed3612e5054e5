/*
 * Downloads the content at a URL into the downloadedData subfolder of the data folder, named after
 * the last segment of the URL path. The saved file is returned, so a following extractor such as
 * the zip one receives its local path. Errors are returned as failed Results rather than thrown.
 */
package com.landeto.readerShellApp.avalon.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

public final class NetworkFileExtractor extends FileExtractor {

    private static final int bufferSize = 1024; // 1 Kb

    /**
     * Constructor
     *
     * @param folderName Relative name of the folder where the file will be downloaded
     */
    public NetworkFileExtractor(String folderName) {
        super(folderName);
    }

    /**
     * Constructor
     *
     * @param next The next extractor in the chain
     */
    public NetworkFileExtractor(FileExtractor next) {
        super(next);
    }

    @Override
    protected String destinationFolderName() {
        return "downloadedData";
    }

    /**
     * For a URL whose path is "/files/book.zip" this gives "book.zip"; the query string is not
     * part of getPath, so it never reaches the name.
     */
    private String getFilename(URL url) {
        final String path = url.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public FileExtractor.Result extractFile(String name) {
        // Unlike extract, which returns null here, this reports an empty name as a failed Result.
        if (TextUtils.isEmpty(name)) {
            return Result.create(new IllegalArgumentException("The parameter 'name' cannot be " + "empty."));
        }

        File file;
        try {
            URL url = new URL(name);
            String filename = getFilename(url);
            file = new File(destinationFolder(), filename);
            file.getParentFile().mkdirs();
            // An existing file is kept by createNewFile, and FileOutputStream then truncates it,
            // so a repeated download overwrites the earlier copy.
            file.createNewFile();

            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(url.openStream());
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] dataBuffer = new byte[bufferSize];
                int bytesRead = 0;
                // Copies in 1 KB reads until end of stream; try-with-resources closes both streams
                // even when a read fails.
                while ((bytesRead = bufferedInputStream.read(dataBuffer, 0, bufferSize)) != -1) {
                    fileOutputStream.write(dataBuffer, 0, bytesRead);
                }
            }
        } catch (Exception ex) {
            // Any exception, including a malformed URL or a network or disk error, becomes a
            // failed Result.
            return Result.create(ex);
        }
        return Result.create(file);
    }

}
