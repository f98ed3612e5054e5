/*
 * Hosts the settings and help fragment, handing it the session user's first and last names as
 * arguments and picking the screen title by login state.
 */
package com.landeto.readerShellApp.booksLibrary.viewControllers;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.login.models.RAUser;


import com.landeto.readerShellApp.base.SingleFragmentActivity;

import session.SessionManager;

public class SettingsHelpActivity extends SingleFragmentActivity {

    /**
     * With no user the bundle stays empty, so the fragment gets neither name key.
     */
    private static Bundle createUserArguments(RAUser user) {

        Bundle args = new Bundle();

        if (user != null) {
            args.putString("firstNameKey", user.getFirstName());
            args.putString("lastNameKey", user.getLastName());
        }

        return args;
    }

    @Override
    public Fragment createFragment() {
        Bundle args = createUserArguments(SessionManager.getInstance().getUser());

        SettingsHelpFragment frag = new SettingsHelpFragment();
        frag.setArguments(args);

        return frag;
    }

    /**
     * Logged-out sessions get the help title; logged-in sessions get the settings title.
     */
    @Override
    protected String getTitleText() {
        if (!SessionManager.getInstance().isLoggedIn()) {
            return getString(R.string.help_title);
        } else {
            return getString(R.string.setting_title);
        }
    }

}
