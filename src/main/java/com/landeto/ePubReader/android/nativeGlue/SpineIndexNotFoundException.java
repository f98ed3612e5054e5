package com.landeto.ePubReader.android.nativeGlue;

/**
 * Thrown by {@link SafeNative} when a CFI names no spine item.
 */
public class SpineIndexNotFoundException extends Exception {
    public SpineIndexNotFoundException(String message) {
        super(message);
    }
}
