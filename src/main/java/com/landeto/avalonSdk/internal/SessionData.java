/*
 * Holds the session's user context. AvalonCore reads the user ID from it and attaches it to the
 * book, and the reference cannot be reassigned.
 */
package com.landeto.avalonSdk.internal;

import com.landeto.avalonSdk.util.AvalonUserContext;

public final class SessionData {

    public final AvalonUserContext userContext;

    public SessionData(AvalonUserContext userContext) {
        this.userContext = userContext;
    }
}
