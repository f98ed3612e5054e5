/*
 * Hosts the login screen and acts as its fragment's listener, turning reported progress,
 * announcements, errors and success into a progress dialog, alerts, an announcement dialog or a
 * switch to the library. onCreate runs AppInitializer before setting the layout, each resume puts
 * in a fresh LoginFragment, and intents delivered to a running instance go to the shared
 * SessionManager.
 */
package com.landeto.readerShellApp.login.viewControllers;

import announcement.AnnouncementFragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.base.BaseActivity;
import com.landeto.readerShellApp.booksLibrary.viewControllers.LibraryActivity;
import com.landeto.readerShellApp.booksLibrary.viewControllers.SettingsHelpActivity;

import utils.AppInitializer;

import session.SessionManager;

/**
 * Login activity that hosts the login fragment and opens the library once
 * login has succeeded.
 */
public class LoginActivity extends BaseActivity
        implements LoginFragment.Listener {

    private final SessionManager authManager = SessionManager.getInstance();


    /**
     * Returns true when the error message is not one of the connection error messages.
     */
    private boolean isConnectionError(String msg) {
        // Example: a message containing the failed-to-connect text makes this false, so
        // showLoginError shows the generic network text instead.
        return (!msg.contains(getString(R.string.error_msg_failed_to_connect)) &&
                !msg.contains(getString(R.string.error_msg_unable_to_connect)));
    }

    @Override
    public void showLoginProgress() {
        showProgressDialog(getString(R.string.login_progress_dialog_msg));
    }
    @Override
    public void showAnnouncement(String announcement) {
        AnnouncementFragment announcementFragment = AnnouncementFragment.newInstance(announcement);
        announcementFragment.show(getSupportFragmentManager(), "AnnouncementFragment");
    }

    @Override
    public void onLoginSucceeded() {
        hideProgressDialog();
        // Skips navigation once the activity is finishing; otherwise it opens the library and
        // finishes so Back does not return to login.
        if (!isFinishing()) {
            startActivity(new Intent(this, LibraryActivity.class));
            finish();
        }
    }

    @Override
    public void openSettingsHelp() {
        startActivity(new Intent(this, SettingsHelpActivity.class));
    }

    @Override
    public void showLoginError(String msg) {
        // Connection errors are replaced by a generic network message.
        if (!TextUtils.isEmpty(msg)) {
            // Empty or null messages show no alert. True here means the text is not a connection
            // error, so it is shown as is.
            if (isConnectionError(msg)) {
                showAlertWithSingleButton(msg, getString(R.string.error_alert_title));
            } else {
                showAlertWithSingleButton(getString(R.string.error_msg_network_not_available), getString(R.string.error_alert_title));
            }
        }
        hideProgressDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.initialize();

        setContentView(R.layout.activity_login);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        authManager.handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh fragment replaces the current one on every resume, not only the first.
        LoginFragment loginFragment = new LoginFragment();
        replaceFragment(loginFragment);
    }

}
