/*
 * Holds a login source's service, id and Firebase token, all set once in the constructor and read
 * through getters.
 */
package com.landeto.readerShellApp.rest.models.login;

public class LoginSource {
    public String getService() {
        return service;
    }

    public String getId() {
        return id;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    private String service;
    private String id;
    private String firebaseToken;

    public LoginSource(String service, String id, String firebaseToken) {
        this.service = service;
        this.id = id;
        this.firebaseToken = firebaseToken;
    }


}
