package com.landeto.avalonSdk.internal;

import com.landeto.avalonSdk.util.AvalonUserContext;

public final class SessionData {

    public final AvalonUserContext userContext;

    public SessionData(com.google.android.material.appbar.i holder) {
        // The holder's field must contain an AvalonUserContext, or the cast fails.
        this.userContext = (AvalonUserContext) holder.s;
    }
}
