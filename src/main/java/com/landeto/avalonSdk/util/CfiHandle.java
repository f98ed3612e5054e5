/*
 * Wraps a native CFI handle so try-with-resources can dispose it through close. fromCfiString
 * turns a CFI string into a handle, and getSpineIndex reads that handle's spine index.
 */
package com.landeto.avalonSdk.util;

import com.landeto.ePubReader.android.nativeGlue.NativeGlue;
import com.landeto.ePubReader.android.nativeGlue.SafeNative;
import com.landeto.ePubReader.android.nativeGlue.SpineIndexNotFoundException;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

public final class CfiHandle implements AutoCloseable {
    public final long handle;

    public CfiHandle(long handle) {
        this.handle = handle;
    }

    public static CfiHandle fromCfiString(String cfiString) {
        long handle = NativeGlue.getCFIFromStringRep(cfiString);
        // A zero handle from native parsing yields null instead of a wrapper, so callers must
        // null-check the result.
        return handle == 0 ? null : new CfiHandle(handle);
    }

    @Override
    public void close() {
        NativeGlue.disposeCfi(handle);
    }

    public int getSpineIndex() {
        try {
            return SafeNative.getSpineFromCfi(handle);
        } catch (SpineIndexNotFoundException e) {
            LogInstrumentation.e("com.landeto.avalonSdk.util.d", e.getMessage(), e);
            // -1 signals that the spine index was not found, after the exception has been logged.
            return -1;
        }
    }
}
