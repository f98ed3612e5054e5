package com.landeto.readerShellApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.landeto.readerShellApp.application.ReaderApplication;
import com.landeto.readerShellApp.login.viewControllers.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import services.ServiceLocator;
import storage.AppStorage;

/** J1: the Application from the manifest starts, then the launcher shows its login form. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationRegistersStorageAndLoginShowsItsForm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ReaderApplication);
        assertNotNull(ServiceLocator.get(AppStorage.class));

        ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        View signIn = activity.findViewById(R.id.login_button);
        assertNotNull(signIn);
        assertTrue(signIn.isShown());
        assertTrue(activity.findViewById(R.id.login_username).isShown());
    }

    @Test
    public void givenLibraryIdsResolveInTheResourceTable() {
        int color = ContextCompat.getColor(RuntimeEnvironment.getApplication(),
                com.landeto.probedecklib.R.color.background_white);
        assertEquals(0xFFFFFFFF, color);
    }
}
