/*
 * Builds the V1 path layout, where the book (context) id comes before the user uid. There are no
 * book-access or widget-data paths; both of those getters return null, so callers must handle
 * null.
 */
package com.landeto.ePubReader.android.models;

import android.text.TextUtils;
import android.util.Log;

import com.landeto.ePubReader.android.nativeGlue.SafeNative;
import com.landeto.ePubReader.android.nativeGlue.SpineIndexNotFoundException;

public class FirebaseContextV1 extends FirebaseContext {
    private static final String TAG = "FirebaseContextV1";

    public FirebaseContextV1(UserContext userContext, String bookId) {
        super(userContext, bookId);
    }

    @Override
    public String getBookAccessUrlString() {
        //not supported for V1
        return null;
    }

    @Override
    public String getStateUrlString() {
        FBAuthFields authFields = getAuthFields();
        // For example: url/state/<book id>/user:<id>/location, with each segment sanitized.
        return TextUtils.join("/", new String[] {
                getUrl(),
                sanitizePathValue("state"),
                sanitizePathValue(authFields.getContext_id()),
                sanitizePathValue(authFields.getUid()),
                sanitizePathValue("location")
        });
    }

    @Override
    public String getAnnotationsPageURLStringForLocation(long currentLocation) {
        try {
            // Maps the location to a spine index, so a location in spine item 3 gives
            // ".../annotations/<book id>/<uid>/3". If the index cannot be found, the error is
            // logged and null is returned instead of a path.
            int spineIndex = SafeNative.getSpineFromCfi(currentLocation);
            return getAnnotationsURLString() + '/' + sanitizePathValue(String.valueOf(spineIndex));
        } catch (SpineIndexNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    @Override
    public String getAnnotationsURLString() {
        FBAuthFields authFields = getAuthFields();
        // The same layout as the state path, without the trailing "location" segment.
        return TextUtils.join("/", new String[] {
                getUrl(),
                sanitizePathValue("annotations"),
                sanitizePathValue(authFields.getContext_id()),
                sanitizePathValue(authFields.getUid())
        });
    }

    @Override
    public String getWidgetDataURLString() {
        // This is a v2 only method
        return null;
    }
}
