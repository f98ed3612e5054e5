/*
 * Holds a chunk's identifier, title and file location and builds a reader data source from them:
 * createDataSource makes an UnzipDataSource over the location and its parent directory, then
 * refreshes its persisted downloaded-asset names before returning it.
 */
package com.landeto.readerShellApp.models;

import android.content.Context;

import com.landeto.ePubReader.android.models.EPubDataSource;
import com.landeto.ePubReader.android.models.UnzipDataSource;

import java.io.File;

/**
 * Data model class containing information about a chunk.
 * It holds the location on the filesystem, and from there it
 * constructs EPubDataSource objects.
 */
public class ChunkInfo {
    private String ident;
    private String title;
    private File location;


    /**
     * Leaves every field null.
     */
    protected ChunkInfo() {}

    public ChunkInfo(String ident, String title, File location) {
        this.ident = ident;
        this.title = title;
        this.location = location;
    }

    public EPubDataSource createDataSource(Context context) {
        // A null location gives a null parent directory instead of failing on getParentFile.
        UnzipDataSource dataSource = new UnzipDataSource(location, location != null ? location.getParentFile() : null, title);
        dataSource.updatePersistedDownloadedAssetNames(context);
        return dataSource;
    }

    public String getIdent() {
        return ident;
    }

    public File getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Exists reports only whether a location is set, not whether the file is on disk.
        return "Ident: " + ident + " Title: " + title + " Exists: " + (location != null);
    }
}
