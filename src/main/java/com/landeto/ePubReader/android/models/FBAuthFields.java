/*
 * Holds the identity values that FirebaseContext compares with Firebase auth data and joins into
 * paths. The constructor prefixes the uid and fixes the context label to "epub".
 */
package com.landeto.ePubReader.android.models;

/**
 * Auth fields for Firebase calls.
 */
public class FBAuthFields {
    private String uid;
    private String roles;
    private String context_id;
    private String context_label;

    public FBAuthFields(String uid, String roles, String context_id) {
        // Because of this prefix, getUid never returns the bare id: an id of 42 is stored as
        // "user:42".
        this.uid = "user:" + uid;
        this.roles = roles;
        this.context_id = context_id;
        this.context_label = "epub";
    }

    public String getContext_id() {
        return context_id;
    }

    public String getContext_label() {
        return context_label;
    }

    public String getRoles() {
        return roles;
    }

    public String getUid() {
        return uid;
    }

}
