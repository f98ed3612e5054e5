/*
 * Executor whose raw resources hold encoded bytes: each resource's bytes go to the subclass's
 * decryptResource, whose text becomes the script. It runs from the superclass constructor, before
 * subclass fields are set.
 */
package com.bellavel.androidjsexecutorlib.core.executor;

import android.content.Context;

import java.io.IOException;

public abstract class EncryptedResourceExecutor extends ResourceScriptExecutor {
    public abstract String decryptResource(byte[] bArr);

    @Override
    public String getResourceAsString(int i, Context context) throws IOException {
        return decryptResource(getResourceContents(i, context));
    }

    public EncryptedResourceExecutor(Context context, String str) {
        super(context, str);
    }
}
