package com.mh.readanywhere.models;

import android.content.Context;

/**
 * The app's "completed" progress statement for the current assignment. It is recorded where the app
 * reads assignment progress (ProgressPreferences), so that leaving the assignment reports it as
 * complete.
 */
public final class ProgressXApiStatement {

    private ProgressXApiStatement() {
    }

    public static void sendCompletedStatement(Context context, double progress) {
        ProgressPreferences.setAssignmentProgress(context, progress);
    }
}
