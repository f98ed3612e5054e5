/*
 * Behaves like V2, except that annotations are stored under a "v2-stable" segment instead of "v2".
 * The inherited annotations page method calls getAnnotationsURLString, so page paths also land
 * under "v2-stable".
 */
package com.landeto.ePubReader.android.models;

import android.text.TextUtils;

public class FirebaseContextV2Stable extends FirebaseContextV2 {
    public FirebaseContextV2Stable(UserContext userContext, String bookId, long containerRef) {
        super(userContext, bookId, containerRef);
    }

    @Override
    public String getAnnotationsURLString() {
        FBAuthFields authFields = getAuthFields();
        return TextUtils.join("/", new String[]{
                getUrl(),
                sanitizePathValue("annotations"),
                sanitizePathValue("v2-stable"),
                sanitizePathValue(authFields.getUid()),
                sanitizePathValue(authFields.getContext_id())
        });
    }

    /**
     * Builds the same path as the inherited V2 method, so V2 and V2Stable read and write the same
     * location state.
     */
    @Override
    public String getStateUrlString() {
        FBAuthFields authFields = getAuthFields();
        return TextUtils.join("/", new String[]{
                getUrl(),
                sanitizePathValue("state"),
                sanitizePathValue("v2"),
                sanitizePathValue(authFields.getUid()),
                sanitizePathValue(authFields.getContext_id()),
                sanitizePathValue("location")
        });
    }
}
