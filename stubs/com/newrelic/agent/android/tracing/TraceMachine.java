/*
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android, not served by any
 * registry): the agent's instrumentation wrappers that the code calls do the plain call they
 * wrap; tracing and app-state reports, which would go to New Relic's service, record nothing.
 */
package com.newrelic.agent.android.tracing;

import java.util.ArrayList;

public final class TraceMachine {
    private TraceMachine() {
    }

    public static void startTracing(String name) {
    }

    public static void enterMethod(Trace trace, String name, ArrayList<String> annotationParams) {
    }

    public static void exitMethod() {
    }
}
