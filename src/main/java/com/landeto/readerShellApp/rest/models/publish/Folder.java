package com.landeto.readerShellApp.rest.models.publish;

/**
 * Folder object
 */
public class Folder {
    /**
     * Both values are final, so a Folder cannot change after construction.
     */
    private final String url;
    private final String authURL;

    /**
     * Create a folder object containing url and authURL
     * @param url base url for the folder
     * @param authURL URL of the auth server
     */
    public Folder(final String url, final String authURL) {
        this.url = url;
        this.authURL = authURL;
    }

    public String getAuthURL() {
        return authURL;
    }
}
