/*
 * Checks start-up as Robolectric performs it from the manifest. The created application must be a
 * ReaderApplication that has registered an AppStorage in ServiceLocator. The launcher intent
 * resolved for the app's own package must open LoginActivity, whose login form is then shown.
 */
package com.landeto.readerShellApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.landeto.readerShellApp.application.ReaderApplication;
import com.landeto.readerShellApp.login.viewControllers.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import services.ServiceLocator;
import storage.AppStorage;

/** The app starts as Android starts it, and the launcher shows the login form. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationRegistersStorageAndLauncherShowsLoginForm() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ReaderApplication);
        AppStorage storage = ServiceLocator.get(AppStorage.class);
        assertNotNull(storage);
        // getParentFile means the storage root sits directly inside filesDir, one level down.
        assertEquals(app.getFilesDir(), storage.getRootDirectory().getParentFile());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // The activity is built from the resolved launch intent and taken to resumed; idling the
        // main looper then runs posted work before the fields' visibility is read.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.findViewById(R.id.login_username).isShown());
        assertTrue(activity.findViewById(R.id.login_password).isShown());
        assertTrue(activity.findViewById(R.id.login_button).isShown());
    }
}
