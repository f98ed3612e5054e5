/*
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android, not served by any
 * registry): the agent's instrumentation wrappers that the code calls do the plain call they
 * wrap; tracing and app-state reports, which would go to New Relic's service, record nothing.
 */
package com.newrelic.agent.android.instrumentation;

import android.database.sqlite.SQLiteDatabase;

public final class SQLiteInstrumentation {
    private SQLiteInstrumentation() {
    }

    public static void execSQL(SQLiteDatabase database, String sql) {
        database.execSQL(sql);
    }
}
