/*
 * Builds the V2 path layout, where the uid comes before the book id under "v2" segments, and adds
 * book-access and widget-data paths. For an annotations page, the last segment comes from native
 * code. It is a document id when the container has a stable spine, or a spine id ref built from
 * the location otherwise. The containerRef passed in at construction is the handle used for each
 * of these native calls.
 */
package com.landeto.ePubReader.android.models;

import android.text.TextUtils;
import android.util.Log;

import com.landeto.ePubReader.android.nativeGlue.NativeGlue;
import com.landeto.ePubReader.android.nativeGlue.SafeNative;
import com.landeto.ePubReader.android.nativeGlue.SpineIndexNotFoundException;

public class FirebaseContextV2 extends FirebaseContext {
    private static final String TAG = FirebaseContextV2.class.getName();

    public FirebaseContextV2(UserContext userContext, String bookId, long containerRef) {
        super(userContext, bookId);
        this.containerRef = containerRef;
    }

    /**
     * The native container handle is set once and then handed to every NativeGlue call in this
     * class.
     */
    private final long containerRef;

    @Override
    public String getAnnotationsPageURLStringForLocation(long currentLocation) {
        // This stays null if the spine lookup throws, or if native code returns null.
        String spineId = null;
        StringBuilder sb = new StringBuilder(getAnnotationsURLString());
        sb.append('/');

        // With a stable spine, the chain runs location to spine index, then to a CFI for that
        // index, then to that document's id. Without one, native code derives an id ref straight
        // from the location.
        if (NativeGlue.hasStableSpine(this.containerRef)) {
            try {
                int spineIndex = SafeNative.getSpineFromCfi(currentLocation);
                long cfi = NativeGlue.getCFIFromSpineIndex(this.containerRef, spineIndex);
                spineId = NativeGlue.getDocumentId(cfi);
            } catch (SpineIndexNotFoundException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            spineId = NativeGlue.createSpineIDRefFromLocation(this.containerRef, currentLocation);
        }

        // The builder already ends in '/', so returning null here avoids handing back a path with
        // an empty last segment.
        if (spineId == null) {
            return null;
        }

        // The spine id comes from the book, so it is sanitized in case it contains characters such
        // as '.' or '/'.
        sb.append(sanitizePathValue(spineId));
        return sb.toString();
    }

    @Override
    public String getAnnotationsURLString() {
        FBAuthFields authFields = getAuthFields();
        return TextUtils.join("/", new String[]{
                getUrl(),
                sanitizePathValue("annotations"),
                sanitizePathValue("v2"),
                sanitizePathValue(authFields.getUid()),
                sanitizePathValue(authFields.getContext_id())
        });
    }

    @Override
    public String getBookAccessUrlString() {
        FBAuthFields authFields = getAuthFields();
        // For example: url/bookAccessMap/<uid>/<book id>.
        return TextUtils.join("/", new String[]{
                getUrl(),
                sanitizePathValue("bookAccessMap"),
                sanitizePathValue(authFields.getUid()),
                sanitizePathValue(authFields.getContext_id())
        });
    }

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

    @Override
    public String getWidgetDataURLString() {
        FBAuthFields authFields = getAuthFields();
        // Unlike the other V2 paths, this one puts the book id before the uid, and it adds an
        // "epub" segment.
        return TextUtils.join("/", new String[]{
                getUrl(),
                sanitizePathValue("widget-data"),
                sanitizePathValue("epub"),
                sanitizePathValue(authFields.getContext_id()),
                sanitizePathValue(authFields.getUid()),
                sanitizePathValue("widgets")
        });
    }
}
