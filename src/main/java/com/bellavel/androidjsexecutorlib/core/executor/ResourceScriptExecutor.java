package com.bellavel.androidjsexecutorlib.core.executor;

import android.content.Context;

import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ResourceScriptExecutor extends ScriptExecutor {
    private static final String TAG = "c";

    /**
     * Joins the main resource and then each supplementary one, in order, into one script. The
     * constructor throws if the main resource could not be read.
     */
    public ResourceScriptExecutor(Context context, String str) {
        super(str);
        String str2 = "";
        String str3 = null;
        try {
            str3 = getResourceAsString(getJSResource(), context);
            for (int i : getSupplementaryJSResources()) {
                str2 = str2 + getResourceAsString(i, context);
            }
        } catch (Exception e) {
            LogInstrumentation.e(TAG, "[JSExecutor] error loading engine. ", e);
        }
        if (str3 != null) {
            // Rewrites console.log calls to Java's System.out.println before evaluation.
            super.loadJavaScript((str3 + str2).replaceAll("console.log", "java.lang.System.out.println"));
            return;
        }
        throw new RuntimeException("JSEngine Failed to Initialize. It appears that the code is missing!");
    }

    public abstract int getJSResource();

    public String getResourceAsString(int i, Context context) throws IOException {
        // Decodes with the platform default charset, which is UTF-8 on Android.
        return new String(getResourceContents(i, context));
    }

    /**
     * Reads the whole raw resource into memory in 1024-byte chunks.
     */
    public final byte[] getResourceContents(int i, Context context) throws IOException {
        InputStream openRawResource = context.getResources().openRawResource(i);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bArr = new byte[1024];
        while (true) {
            int read = openRawResource.read(bArr, 0, 1024);
            if (read < 0) {
                openRawResource.close();
                return byteArrayOutputStream.toByteArray();
            }
            byteArrayOutputStream.write(bArr, 0, read);
        }
    }

    public abstract int[] getSupplementaryJSResources();
}
