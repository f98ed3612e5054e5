// Stand-in for New Relic's Android agent (com.newrelic.agent.android.instrumentation.SQLiteInstrumentation),
// which no Maven registry serves: the agent's traced SQLite calls, passed straight to the database.
package com.newrelic.agent.android.instrumentation;

import android.database.sqlite.SQLiteDatabase;

public final class SQLiteInstrumentation {
    private SQLiteInstrumentation() {
    }

    public static void execSQL(SQLiteDatabase database, String sql) {
        database.execSQL(sql);
    }
}
