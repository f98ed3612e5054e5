/*
 * Describes one publish of a book: its ID, chunks, search metadata and cover URLs, resource type
 * and optional encryption key info. The key info is persisted as KeyInfo JSON text in one
 * class-wide SecureStorage under an ID built from the publish ID. Every constructor calls
 * initializeKeyInfo, which stores key info when given and otherwise loads what was stored earlier,
 * so a publish rebuilt without keys still finds them. isEncrypted reports whether key info ended
 * up set.
 */
package com.landeto.readerShellApp.rest.models.publish;

import android.text.TextUtils;
import android.util.Log;

import com.landeto.readerShellApp.application.ReaderApplication;
import com.landeto.readerShellApp.models.Chunk;

import com.landeto.avalon_sdk_plugin.util.SecureStorage;

import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestPublish implements Serializable {

    private KeyInfo keyInfo;
    private String searchMetadataURL;
    private String coverImageURL;
    /**
     * Every constructor replaces this list.
     */
    private List<Chunk> chunks = new ArrayList<Chunk>();
    private String publishID;
    private String resourceType;

    /**
     * For example, publishID abc123 gives the ID com.bellavel.readAnywhere.publishKey.abc123. Changing
     * the prefix leaves entries stored under the old one unreachable.
     */
    private static final String KEY_ID_PREFIX = "com.bellavel.readAnywhere.publishKey.";
    private static final String STORAGE_ALIAS = "com.landeto.readerShellApp.rest.models.publish.LatestPublish";
    /**
     * Created once when the class loads, using the application context, so ReaderApplication must
     * have its context before LatestPublish is first used.
     */
    private static final SecureStorage secureStorage = SecureStorage.Companion.defaultStorage(STORAGE_ALIAS, ReaderApplication.getAppContext());

    public LatestPublish(String publishID, List<Chunk> chunks, String searchMetadataURL, String coverImageURL,
                         KeyInfo keyInfo, String resourceType) {

        this.publishID = publishID;
        // Keeps the caller's list itself, so later changes to it show here.
        this.chunks = chunks;
        this.searchMetadataURL = searchMetadataURL;
        this.coverImageURL = coverImageURL;
        this.resourceType = resourceType;
        // publishID is assigned above because the storage ID is built from it.
        initializeKeyInfo(keyInfo);
    }

    public LatestPublish(String publishID, List<Chunk> chunks, String searchMetadataURL, String coverImageURL, String resourceType) {

        this.publishID = publishID;
        this.chunks = chunks;
        this.searchMetadataURL = searchMetadataURL;
        this.coverImageURL = coverImageURL;
        this.resourceType = resourceType;
        // Loads any key info stored earlier for this publish ID, so isEncrypted can be true even
        // though no keys were passed in.
        initializeKeyInfo(null);
    }

    public LatestPublish(LatestPublish prototype) {
        this.publishID = prototype.getPublishID();
        this.searchMetadataURL = prototype.getSearchMetadataURL();
        this.coverImageURL = prototype.getCoverImageURL();
        // A new list holding the same Chunk objects.
        this.chunks = new ArrayList<Chunk>(prototype.getChunks());
        this.resourceType = prototype.getResourceType();
        // The copy stores the prototype's key info again under the same ID, or reloads it when the
        // prototype had none.
        initializeKeyInfo(prototype.keyInfo);
    }

    private String keyInfoID() {
        // Read at call time, so after setPublishID later stores and loads use the new ID while the
        // held keyInfo stays as it was.
        return KEY_ID_PREFIX + publishID;
    }

    private KeyInfo retrieveKeyInfo() {
        String stored = secureStorage.retrieveValue(keyInfoID());
        // Nothing stored, null or empty, gives null, which reads as unencrypted.
        if (!TextUtils.isEmpty(stored)) {
            try {
                JSONObject jsonObject = new JSONObject(stored);
                // Null if the stored JSON lacks a key or iv object.
                KeyInfo keyInfo = KeyInfo.fromJSONObject(jsonObject);
                return keyInfo;
            } catch (JSONException e) {
                Log.e(getClass().getSimpleName(), "Error in retreiveKeyInfo", e);
                e.printStackTrace();
            }
        }
        return null;
    }

    private void storeKeyInfo(KeyInfo keyInfo) {
        try {
            // Failures are only logged; initializeKeyInfo has already set the in-memory keyInfo,
            // so this instance still uses it.
            secureStorage.store(keyInfo.toJSONObject().toString(), keyInfoID());
        } catch (GeneralSecurityException | IOException e) {
            Log.e(getClass().getSimpleName(), "Error in store Key Info", e);
            e.printStackTrace();
        }
    }

    /**
     * Gets Chunks
     *
     * @return chunks
     */
    public List<Chunk> getChunks() {
        return chunks;
    }

    /**
     * Gets Coverimageurl
     *
     * @return coverimageurl
     */
    public String getCoverImageURL() {
        return coverImageURL;
    }

    /**
     * Gets KeyInfo
     *
     * @return keyinfo
     */
    public KeyInfo getKeyInfo() {
        return keyInfo;
    }

    /**
     * Gets PublishID
     *
     * @return publishid
     */
    public String getPublishID() {
        return publishID;
    }

    /**
     * Gets ResourceType
     *
     * @return resource type
     */
    public String getResourceType() {
        return resourceType;
    }

    /**
     * Gets SearchMetadataURL
     *
     * @return searchmetadataurl
     */
    public String getSearchMetadataURL() {
        return searchMetadataURL;
    }

    /**
     * Initialize keyInfo: stores the given key info, or loads the stored one when none is given.
     */
    public void initializeKeyInfo(KeyInfo keyInfo) {
        // Without storage nothing is set: a new instance keeps keyInfo null and reads as
        // unencrypted, even if keys were passed.
        if (secureStorage != null) {
            if (keyInfo != null) {
                this.keyInfo = keyInfo;
                storeKeyInfo(keyInfo);
            } else {
                // A later call with null replaces any held key info with whatever is stored, which
                // may be null.
                this.keyInfo = retrieveKeyInfo();
            }
        }
    }

    public boolean isEncrypted() {
        // True only when key info was given or found in storage.
        return (keyInfo != null);
    }

    /**
     * Sets Chunks
     */
    public void setChunks(List<Chunk> chunks) {
        // Keeps the caller's list itself rather than a copy.
        this.chunks = chunks;
    }

    /**
     * Sets CoverImageURL
     */
    public void setCoverImageURL(String coverImageURL) {
        this.coverImageURL = coverImageURL;
    }

    /**
     * Sets PublishID
     */
    public void setPublishID(String publishID) {
        // Changes where key info is stored and loaded next; it neither moves stored entries nor
        // reloads keyInfo.
        this.publishID = publishID;
    }

    /**
     * Sets SearchMetadataURL
     */
    public void setSearchMetadataURL(String searchMetadataURL) {
        this.searchMetadataURL = searchMetadataURL;
    }
}
