package com.landeto.avalonSdk.calculon;

import android.content.Context;

import com.bellavel.androidjsexecutorlib.core.executor.JsExecutorProvider;
import com.bellavel.androidjsexecutorlib.core.executor.ScriptExecutor;

/**
 * Gives a CalculonEngine its executor: the Calculon scripts from the raw resources, loaded into a
 * new Rhino scope. The engine asks for it once, on its own thread.
 */
public final class CalculonExecutorProvider implements JsExecutorProvider {
    /** The source name Rhino reports in script errors. */
    public static final String SOURCE_NAME = "calculon";

    private final Context context;

    public CalculonExecutorProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public ScriptExecutor getJSExecutor() {
        return new CalculonMobileExecutor(context, SOURCE_NAME);
    }
}
