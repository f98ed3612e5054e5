/*
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android, not served by any
 * registry): the agent's instrumentation wrappers that the code calls do the plain call they
 * wrap; tracing and app-state reports, which would go to New Relic's service, record nothing.
 */
package com.newrelic.agent.android.background;

public final class ApplicationStateMonitor {
    private static final ApplicationStateMonitor instance = new ApplicationStateMonitor();

    private ApplicationStateMonitor() {
    }

    public static ApplicationStateMonitor getInstance() {
        return instance;
    }

    public void activityStarted() {
    }

    public void activityStopped() {
    }
}
