/*
 * Serializable value for one chunk, with a title, a download URL and a CFI; all three can be
 * changed through setters.
 */
package com.landeto.readerShellApp.models;

import java.io.Serializable;

/**
 * Chunk information: title, download URL and an optional CFI.
 */
public class Chunk implements Serializable {

    private String title;
    private String downloadURL;
    /**
     * Null when built with the two-argument constructor, until setCfi is called.
     */
    private String cfi;

    public Chunk(String title, String downloadURL) {
        this.title = title;
        this.downloadURL = downloadURL;
        this.cfi = null;
    }

    public Chunk(String title, String downloadURL, String cfi) {
        this.title = title;
        this.downloadURL = downloadURL;
        this.cfi = cfi;
    }

    public String getCfi() {
        return cfi;
    }

    public String getDownloadURL() {
        return this.downloadURL;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCfi(String cfi) {
        this.cfi = cfi;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
