/*
 * Base for building Firebase database path strings for one user and one book, and for checking
 * whether existing Firebase auth still belongs to that user. The constructor copies the base url,
 * user id and role value from a UserContext. Subclasses build each path by joining getUrl() with
 * fixed and sanitized segments. getAuthFields sanitizes the user id before FBAuthFields adds its
 * "user:" prefix, and sanitizePathValue swaps a fixed set of characters for @@name@@ tokens.
 */
package com.landeto.ePubReader.android.models;

import android.text.TextUtils;

import com.firebase.client.AuthData;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseContext implements Serializable {
    private final String url;
    private final String bookId;
    private final String userId;
    private final String roles;
    /**
     * Built once when the class loads and shared by every sanitizePathValue call.
     */
    private static final Map<String, String> ILLEGAL_CHAR_REPLACEMENTS = buildIllegalCharMap();
    private static Map<String, String> buildIllegalCharMap() {
        Map<String, String> illegalCharMap = new HashMap<>();
        illegalCharMap.put(".", "@@" + "period" + "@@");
        illegalCharMap.put("[", "@@" + "open-bracket" + "@@");
        illegalCharMap.put("]", "@@" + "close-bracket" + "@@");
        illegalCharMap.put("/", "@@" + "forward-slash" + "@@");
        illegalCharMap.put("$", "@@" + "dollar-sign" + "@@");
        illegalCharMap.put("#", "@@" + "hash" + "@@");

        return illegalCharMap;
    }


    public FirebaseContext(UserContext userContext, String bookId) {
        this.url = userContext.getFirebaseURL();
        this.userId = userContext.getUserId();
        this.roles = userContext.getRole().getValue();
        this.bookId = bookId;
    }

    public String getUrl() {
        return url;
    }

    public abstract String getBookAccessUrlString();

    public abstract String getStateUrlString();

    public abstract String getAnnotationsPageURLStringForLocation(long currentLocation);

    public abstract String getAnnotationsURLString();

    public abstract String getWidgetDataURLString();

    public interface FIREBASE_CONTEXT_CONSTANTS {
        String UID_KEY = "uid";
        String ROLES_KEY = "roles";
        String CONTEXT_LABEL_KEY = "context_label";
    }

    /**
     * Returns true only when the auth map has both a uid and a context_label, both equal those of
     * fbAuthFields, and the expiry is still in the future. A null map or a missing key gives
     * false.
     */
    public static boolean compareExistingAuthWithContext(AuthData data, FBAuthFields fbAuthFields) {
        Map<String, Object> authMap = data.getAuth();
        if (authMap != null && authMap.get(FIREBASE_CONTEXT_CONSTANTS.UID_KEY) != null &&
                authMap.get(FIREBASE_CONTEXT_CONSTANTS.CONTEXT_LABEL_KEY) != null) {

            String authUid = authMap.get(FIREBASE_CONTEXT_CONSTANTS.UID_KEY).toString();
            String authRole = String.valueOf(authMap.get(FIREBASE_CONTEXT_CONSTANTS.ROLES_KEY));
            String authContextLabel = authMap.get(FIREBASE_CONTEXT_CONSTANTS.CONTEXT_LABEL_KEY).toString();
            // An expiry of 3600 seconds becomes 3600000 milliseconds here.
            Date expDate = new Date(data.getExpires() * 1000); //needs to be a milliseconds value, not seconds

            if (TextUtils.equals(fbAuthFields.getUid(), authUid) &&
                    TextUtils.equals(fbAuthFields.getContext_label(), authContextLabel) &&
                    expDate.after(new Date())) {

                return true;
            }
        }

        return false;
    }

    public static String sanitizePathValue(String pathValue) {
        if(!TextUtils.isEmpty(pathValue)) {
            for (String key : ILLEGAL_CHAR_REPLACEMENTS.keySet()) {
                pathValue = pathValue.replace(key, ILLEGAL_CHAR_REPLACEMENTS.get(key));
            }
        }
        return pathValue;
    }

    public FBAuthFields getAuthFields() {
        return new FBAuthFields(sanitizePathValue(userId), roles, bookId);
    }
}
