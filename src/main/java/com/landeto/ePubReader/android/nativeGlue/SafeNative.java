package com.landeto.ePubReader.android.nativeGlue;

/**
 * Checked forms of {@link NativeGlue} calls: a missing result is thrown instead of returned.
 */
public final class SafeNative {
    private SafeNative() {
    }

    public static int getSpineFromCfi(long cfiHandle) throws SpineIndexNotFoundException {
        int spineIndex = NativeGlue.getSpineFromCfi(cfiHandle);
        if (spineIndex < 0) {
            throw new SpineIndexNotFoundException("No spine index for CFI handle " + cfiHandle);
        }
        return spineIndex;
    }
}
