/*
 * Stand-in for AuthData of the legacy Firebase client (com.firebase:firebase-client-android, not
 * served by the build's registry): the result of a Firebase sign-in, with the members the reader
 * reads. Values are given at construction.
 */
package com.firebase.client;

import java.util.Collections;
import java.util.Map;

public class AuthData {
    private final Map<String, Object> auth;
    private final long expires;

    public AuthData(Map<String, Object> auth, long expires) {
        this.auth = auth != null ? auth : Collections.<String, Object>emptyMap();
        this.expires = expires;
    }

    /** The claims of the sign-in token (uid, roles, context_label, ...). */
    public Map<String, Object> getAuth() {
        return auth;
    }

    /** When the sign-in expires, in seconds since the epoch. */
    public long getExpires() {
        return expires;
    }
}
