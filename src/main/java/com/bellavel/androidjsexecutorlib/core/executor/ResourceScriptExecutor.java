/*
 * Loads engine code from Android raw resources at construction: the main resource, then each
 * supplementary resource in array order, are read, joined and evaluated in the inherited
 * container. The abstract getters run inside this constructor, before subclass fields are set.
 */
package com.bellavel.androidjsexecutorlib.core.executor;

import android.content.Context;

import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ResourceScriptExecutor extends ScriptExecutor {
    private static final String TAG = "c";

    public ResourceScriptExecutor(Context context, String sourceName) {
        super(sourceName);
        String supplementary = "";
        String mainScript = null;
        try {
            // If the main script fails to load, the error is logged and the RuntimeException below
            // follows; if a supplementary one fails, the main script still loads with only the
            // supplementary text read before the failure.
            mainScript = getResourceAsString(getJSResource(), context);
            for (int resourceId : getSupplementaryJSResources()) {
                supplementary = supplementary + getResourceAsString(resourceId, context);
            }
        } catch (Exception e) {
            LogInstrumentation.e(TAG, "[JSExecutor] error loading engine. ", e);
        }
        if (mainScript != null) {
            // replaceAll takes a regular expression, so the dot matches any character while
            // console.log calls are redirected to standard output.
            super.loadJavaScript((mainScript + supplementary).replaceAll("console.log", "java.lang.System.out.println"));
            return;
        }
        throw new RuntimeException("JSEngine Failed to Initialize. It appears that the code is missing!");
    }

    public abstract int getJSResource();

    public String getResourceAsString(int resourceId, Context context) throws IOException {
        // Bytes are decoded with the platform default charset.
        return new String(getResourceContents(resourceId, context));
    }

    public final byte[] getResourceContents(int resourceId, Context context) throws IOException {
        InputStream input = context.getResources().openRawResource(resourceId);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int read = input.read(buffer, 0, 1024);
            if (read < 0) {
                input.close();
                return output.toByteArray();
            }
            output.write(buffer, 0, read);
        }
    }

    public abstract int[] getSupplementaryJSResources();
}
