/*
 * Sets up the application process. It starts the Avalon SDK and the Branch SDK, keeps the
 * application context in a static field for the static helpers, registers an AppStorage in the
 * service locator, and installs the reader's app data and flavor behaviors before the coroutine
 * system properties are set. The static getters depend on onCreate having run, because until then
 * appContext is null.
 */
package com.landeto.readerShellApp.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import storage.AppStorage;

import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.readerShellApp.avalon.data.database.AssignmentDatabase;

import base.BaseApplication;

import device.DeviceInfo;

import services.ServiceLocator;

public class ReaderApplication extends BaseApplication {
    private static Context appContext;
    private static String currentUserId;

    public static AssignmentDatabase getAssignmentDatabase() {
        return AssignmentDatabase.invoke(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Fixed at false, so the coroutine debug property below is not set.
     */
    public static boolean isDebugMode() {
        return false;
    }

    public static boolean isOnline() {
        return DeviceInfo.isNetworkAvailable(appContext);
    }

    public static void setCurrentUserId(String userId) {
        currentUserId = userId;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AvalonCore.init(this);

        io.branch.referral.Branch.getAutoInstance(this);

        // Initialize the app context.
        appContext = getApplicationContext();
        // Runs after appContext is assigned, since AppStorage is given that context.
        ServiceLocator.register(new AppStorage(appContext,"readAnywhere"));
        // The reader's app settings and flavor behaviors (a book's web server port), as the
        // Flutter app's plugins install theirs.
        com.landeto.ePubReader.android.internal.AppData.setInstance(new ReaderShellAppData(appContext));
        com.landeto.ePubReader.android.appFlavorCustomBehaviors.AppFlavorCustomBehaviorsSet.setInstance(
                new com.landeto.epubreader.util.AppFlavorBehaviorsImpl());
        if (isDebugMode()) {
            System.setProperty("kotlinx.coroutines.debug", "on");
        }
        // kotlinx.coroutines reads this property when its IO dispatcher is first created, and here
        // it raises that dispatcher's thread limit to Integer.MAX_VALUE. It takes effect only if
        // nothing used the dispatcher before this line.
        System.setProperty(
                "kotlinx.coroutines.io.parallelism",
                String.valueOf(Integer.MAX_VALUE));
    }
}
