/*
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android, not served by any
 * registry): the agent's instrumentation wrappers that the code calls do the plain call they
 * wrap; tracing and app-state reports, which would go to New Relic's service, record nothing.
 */
package com.newrelic.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class the agent's build step instrumented. */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Instrumented {
}
