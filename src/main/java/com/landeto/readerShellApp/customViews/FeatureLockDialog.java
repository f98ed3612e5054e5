package com.landeto.readerShellApp.customViews;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.login.models.FeatureFlagsType;

/**
 * Tells the user that a feature is not available to their account.
 */
public final class FeatureLockDialog {
    private FeatureLockDialog() {
    }

    /**
     * Shows the alert for the feature; nothing is shown for a closing activity.
     */
    public static void show(FeatureFlagsType feature, Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.feature_locked_title)
                .setMessage(context.getString(R.string.feature_locked_message, featureName(feature, context)))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static String featureName(FeatureFlagsType feature, Context context) {
        switch (feature) {
            case Assignments:
                return context.getString(R.string.assignments);
            case AddBooks:
                return context.getString(R.string.add_non_entitlement_title);
            default:
                return feature.name();
        }
    }
}
