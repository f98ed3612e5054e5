/*
 * Gives the Avalon SDK what it needs from the app through AvalonConstantsHolder. It provides the
 * app's files directory, an intent that exits an assignment back to the library screen, and the
 * SDK's welcome-to-recharge intent. It also resolves strings through the context passed to the
 * constructor, and shows cheats only in debug mode.
 */
package com.landeto.readerShellApp.avalon.util;

import android.content.Context;
import android.content.Intent;

import com.landeto.avalonSdk.models.AVAssignmentType;
import com.landeto.readerShellApp.application.ReaderApplication;
import com.landeto.avalonSdk.views.welcome.WelcomeToRechargeActivity;
import com.landeto.readerShellApp.booksLibrary.viewControllers.LibraryActivity;

import java.io.File;

import constants.AvalonConstantsHolder;

public final class ReadAnywhereAvalonConstants extends AvalonConstantsHolder {
    private final Context context;

    public ReadAnywhereAvalonConstants(Context context) {
        this.context = context;
    }

    @Override
    public File getFilesDir() {
        // Uses the application context rather than the stored one.
        return ReaderApplication.getAppContext().getFilesDir();
    }

    @Override
    public Intent getIntentForExitAssignment(Context context) {
        Intent intent = new Intent(context, LibraryActivity.class);

        // If the library screen is already in the task, the activities above it are finished and
        // that instance receives the intent instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public Intent getIntentForWelcomeToRechargeActivity(Context context, AVAssignmentType assignmentType, boolean showExitButton) {
        return  WelcomeToRechargeActivity.getIntent(context, assignmentType, showExitButton);
    }

    @Override
    public String getString(int stringId) {
        // Resolved through the context given at construction, not the application context.
        return context.getString(stringId);
    }

    @Override
    public boolean shouldShowCheats() {
        return ReaderApplication.isDebugMode();
    }
}
