/*
 * Book description with final fields: title, author, short name, service, expiration date and
 * latest publish. The copy constructor shares the strings but builds a new LatestPublish, giving
 * the copy its own chunk list.
 */
package com.landeto.readerShellApp.rest.models.library;

import com.landeto.readerShellApp.rest.models.publish.LatestPublish;

import java.io.Serializable;

/**
 * Describes the Model for a single Booklet (Book) object
 */
public class Booklet implements Serializable {

    private final String title;
    private final String author;
    private final String shortName;
    private final LatestPublish latestPublish;
    private final String service;
    private final String expirationDate;

    public Booklet(String title, String author, String shortName, LatestPublish latestPublish,
        String service, String expirationDate) {
        this.title = title;
        this.author = author;
        this.shortName = shortName;
        this.latestPublish = latestPublish;
        this.expirationDate = expirationDate;
        this.service = service;
    }

    /**
     * The prototype's latest publish must be non-null, since the LatestPublish copy constructor
     * reads from it.
     */
    public Booklet(Booklet prototype) {
        this.title = prototype.getTitle();
        this.author = prototype.getAuthor();
        this.shortName = prototype.getShortName();
        // The Chunk objects stay shared, and building this copy stores the prototype's key info
        // again under the same publish ID.
        this.latestPublish = new LatestPublish(prototype.getLatestPublish());
        this.service = prototype.getService();
        this.expirationDate = prototype.getExpirationDate();
    }

    public String getAuthor() {
        return author;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public LatestPublish getLatestPublish() {
        return latestPublish;
    }

    public String getService() {
        return service;
    }

    public String getShortName() {
        return shortName;
    }

    public String getTitle() {
        return title;
    }
}
