/*
 * Runs the main screen after login, switching a bottom navigation bar between a library tab and an
 * assignments tab. On creation it sets up analytics, default settings and a storage folder,
 * imports any epub or epkg file sent with a view intent, then sets up Avalon handlers, the
 * toolbar, the banner and device registration. The chosen tab's name is saved in default
 * preferences and restored when fragments resume, on back press and on new intents. A device
 * registration listener updates the session's device and, while paused, relaunches the activity
 * with an extra that onResume reads once to show the device alert. Login error events from an Otto
 * bus show alerts whose button logs out.
 */
package com.landeto.readerShellApp.booksLibrary.viewControllers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeto.avalonSdk.internal.SmartbookJsMessageHandler;
import com.landeto.avalonSdk.internal.AvalonIntentData;
import com.landeto.avalonSdk.internal.AvalonIntentParser;
import com.landeto.ePubReader.android.internal.androidJSInterface.AndroidJSIntfImpl;
import com.landeto.ePubReader.android.internal.preferences.ReaderPreferencesMgr;
import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.application.ReaderApplication;
import com.landeto.readerShellApp.avalon.AvalonOwnershipTables;
import com.landeto.readerShellApp.avalon.util.ReadAnywhereAvalonConstants;
import com.landeto.readerShellApp.avalon.views.AssignmentDownloadFragment;
import com.landeto.readerShellApp.base.BaseActivity;
import com.landeto.readerShellApp.base.BranchLinkData;
import com.landeto.readerShellApp.customViews.AnnouncementBanner;
import com.landeto.readerShellApp.login.models.Device;
import com.landeto.readerShellApp.login.models.FeatureFlagsType;
import com.landeto.readerShellApp.login.models.RAUser;
import com.landeto.readerShellApp.rest.events.LoginType;
import com.landeto.readerShellApp.rest.models.login.DeviceRegistration;
import com.landeto.readerShellApp.rest.models.login.UserDeviceRegistrationState;

import device.DeviceAlertHelper;
import device.DeviceRegistrationHelper;
import device.DeviceRegistrationManager;
import session.SessionHelper;
import importer.ViewIntentImporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import com.squareup.otto.Subscribe;

import com.landeto.common.utils.RALog;

import kotlin.Unit;

import device.RegistrationState;

import utils.AnalyticsEvents;
import features.FeatureFlag;
import features.FeatureFlags;

import constants.AvalonConstantsHolder;

import session.SessionManager;

import storage.StorageManager;

import utils.AppInitializer;

import utils.AppVersionReader;

import utils.VersionMigrator;

import utils.AppAnalytics;

import com.landeto.readerShellApp.login.models.LoginErrorEvent;

import announcement.AnnouncementFragment;

import com.landeto.readerShellApp.customViews.FeatureLockDialog;

import com.landeto.readerShellApp.customViews.ErrorDialog;

import debugstate.AssignmentAccessChecker;

public class LibraryActivity extends BaseActivity implements LibraryView {

    /**
     * Constant names are what showAssignments and showLibrary save in preferences; fromName maps a
     * saved string back with a case-sensitive match, so "ASSIGNMENTS" gives ASSIGNMENTS while
     * "Library", an empty string or null give null.
     */
    private enum TabType {
        LIBRARY, ASSIGNMENTS;

        public static TabType fromName(String name) {
            if(TextUtils.equals(name, LIBRARY.name())) {
                return LIBRARY;
            } else if (TextUtils.equals(name, ASSIGNMENTS.name())) {
                return ASSIGNMENTS;
            }
            return null;
        }
    }

    /**
     * Chosen in initStorage; handleViewIntent uses it as the import folder and onNewIntent reloads
     * documents from it, so both need initStorage to have run first.
     */
    private File storageDir = null;
    private static final String TAG = LibraryActivity.class.getSimpleName();
    private SessionHelper sessionHelper;
    private BottomNavigationView bottomNavigation;
    private LibraryController controller;
    private Context context;
    private TabType selectedTab;
    private SharedPreferences preferences;
    private ImageView profileIcon;
    private ImageView addItemButton;

    private DeviceRegistrationHelper deviceRegistrationHelper;
    /**
     * Set by onPause and cleared by onResume; the registration listener only relaunches the
     * activity while this is true.
     */
    private boolean isPaused;
    /**
     * Set in showLibraryView; while it is false, onBackPressed restores the saved tab instead of
     * popping the back stack.
     */
    private boolean isLibraryShown;
    private Toolbar toolbar;

    /**
     * Registers Avalon constants built on the application context, adds the smartbook JS message
     * handler to the reader's JS interface and resets the shared ownership tables instance.
     */
    private void initAvalon() {
        // SETUP AVALON
        AvalonConstantsHolder.setInstance(new ReadAnywhereAvalonConstants(ReaderApplication.getAppContext()));
        AndroidJSIntfImpl.addExtraMessageHandler(new SmartbookJsMessageHandler());
        AvalonOwnershipTables.resetInstance();
    }

    /**
     * Tracks an analytics event, applies the account_prefs defaults (with readAgain false they are
     * applied only if defaults were never set before), picks the storage folder and then handles
     * any incoming view intent.
     */
    private void initStorage() {
        // SETUP ANALYTICS
        AppAnalytics.trackEvent(new AnalyticsEvents());

        // SETUP SETTINGS
        PreferenceManager.setDefaultValues(this, R.xml.account_prefs, false);

        // SETUP STORAGE
        String storageState = Environment.getExternalStorageState();
        Log.d(TAG, "External Storage State: " + storageState);
        // When external storage is mounted the app's external files folder is used; otherwise, for
        // example with no card present, the internal files folder is used.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            storageDir = getExternalFilesDir(null);
        } else {
            storageDir = getFilesDir();
        }
        StorageManager.getInstance().setStorageDir(storageDir);

        // Must stay after the folder is chosen, since handleViewIntent builds its output path from
        // storageDir.
        handleViewIntent();
    }

    /**
     * Decides whether the assignments item and the whole bar are shown for the session user;
     * called from onCreate and again each time a saved tab is restored.
     */
    private void updateMenuVisibility() {
        RAUser user = SessionManager.getInstance().getUser();

        AssignmentAccessChecker assignmentBlock = new AssignmentAccessChecker(getActivityContext());

        int[] showMenus = {R.id.action_item_assignment_list};
        View bottomNavigationSeperator = findViewById(R.id.library_divider2);

        // Show all menu items first
        for (int menuItemId : showMenus) {
            bottomNavigation.getMenu().findItem(menuItemId).setVisible(true);
        }

        if (user != null && user.getFeatureFlags() != null) {
            // The item is hidden and a feature-lock dialog shown when the access checker blocks
            // assignments or the user's flags lack Assignments.
            if (assignmentBlock.isBlocked()
                    || !user.getFeatureFlags().contains(FeatureFlagsType.Assignments)) {
                bottomNavigation.getMenu().findItem(R.id.action_item_assignment_list).setVisible(false);
                showFeatureLockedDialog(FeatureFlagsType.Assignments);
            }

            // Count visible menu items
            int visibleCount = 0;
            // With only the assignments item in showMenus, hiding it gives a count of 0, so the
            // bar and its divider are both gone; leaving it visible gives 1 and both are shown.
            for (int menuItemId : showMenus) {
                if (bottomNavigation.getMenu().findItem(menuItemId).isVisible()) {
                    visibleCount++;
                }
            }

            // Hide the entire bottom navigation view if no item is visible
            bottomNavigation.setVisibility(visibleCount == 0 ? View.GONE : View.VISIBLE);
            bottomNavigationSeperator.setVisibility(visibleCount == 0 ? View.GONE : View.VISIBLE);
        } else if (user != null && user.getFeatureFlags() == null) {
            showFeatureLockedDialog(FeatureFlagsType.Assignments);
            bottomNavigation.setVisibility(View.GONE);
        }
    }

    /**
     * Needs setUpToolBar to have run, since profileIcon and addItemButton are looked up there.
     */
    private void showLibraryView() {
        // library is the default -> show up
        isLibraryShown = true;
        profileIcon.setVisibility(View.VISIBLE);
        updateAddBooksButton();
    }

    /**
     * True when the registration state code matches NOT_FOUND, or when the device is missing or
     * not authorized to launch; for example a null state with an authorized device gives false,
     * and a null device gives true whatever the state.
     */
    private static boolean shouldShowDeviceAlert(RegistrationState registrationState, Device device) {
        boolean shouldShowForNotFound = registrationState != null && (registrationState.getCode() ==
                RegistrationState.RegistrationStatus.NOT_FOUND.getCode());

        boolean isDeviceAuthorizedToLaunch = device != null && device.isAuthorizedToLaunch();

        return shouldShowForNotFound || !isDeviceAuthorizedToLaunch;
    }

    /**
     * A null tag returns null without a lookup; any throwable from the fragment manager is logged
     * and also turns into null.
     */
    private Fragment findFragmentByTag(String tag) {
        try {
            return tag == null ? null : getSupportFragmentManager().findFragmentByTag(tag);
        } catch (Throwable e) {
            Log.e(TAG, "LibraryActivity getFragment() error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Forwards intent extras to the assignment view.
     */
    private void forwardIntentExtras(Intent intent) {
        // The payload is only handed over when the extras parse into Avalon data and an
        // assignments fragment already exists; otherwise it is dropped.
        AvalonIntentData avalonIntent = AvalonIntentParser.parse(intent.getExtras());
        final Fragment assignmentView = findFragmentByTag(AssignmentsFragment.TAG);
        if (avalonIntent != null && assignmentView != null) {
            ((AssignmentsFragment) assignmentView).handleIntent(avalonIntent.payload);
        }
    }

    /**
     * Acts only on an ACTION_VIEW intent that has a data URI, picks the file extension from the
     * content type or from the URI text, then streams the content into the storage folder through
     * the importer.
     */
    private void handleViewIntent() {

        String TAG = LibraryActivity.TAG;
        Intent docOpenIntent = getIntent();
        if (docOpenIntent == null) {
            Log.e(TAG, "Received a null intent");
            return;
        }
        String action = docOpenIntent.getAction();
        Uri data = docOpenIntent.getData();

        if (data == null) {
            Log.e(TAG, "Received an intent with empty/null uri");
            return;
        }

        // compareTo returning 0 means the action string equals ACTION_VIEW exactly.
        if (action != null && action.compareTo(Intent.ACTION_VIEW) == 0) {
            String outDir = storageDir.getPath() + File.separator;
            Log.d(TAG, "handleIntent() action is " + action);
            String ext = null;
            String type = getContentResolver().getType(data);
            if (TextUtils.isEmpty(type)) {
                if (!data.toString().contains(".epkg")) {
                    if (data.toString().contains(".epub")) {
                        ext = ".epub";
                    }
                } else {
                    ext = ".epkg";
                }
            } else {
                // Generic binary and document-file types are treated as epkg; a type such as
                // "application/epub+zip" only reaches the epub branch because it matches neither
                // of these.
                if (type.contains("octet-stream") || type.contains("vnd.android.document/file")) {
                    Log.d(TAG, "incoming content URI path is " + data.toString());
                    Log.d(TAG, "outDir is " + outDir);
                    ext = ".epkg";
                } else if (type.contains("epub")) {
                    Log.d(TAG, "incoming content URI path is " + data.toString());
                    Log.d(TAG, "outDir is " + outDir);
                    ext = ".epub";
                }
            }
            // Any other type leaves ext null, so the method returns before the progress dialog is
            // shown.
            if (TextUtils.isEmpty(ext)) {
                // means comparison of extension failed and no action needs to be taken
                Log.e(TAG, "Empty file extension, hence bailing out!");
                return;
            }
            // Handling file imported from outside application
            InputStream fileInput;
            // The dialog is shown before the stream opens; if the content cannot be opened, the
            // catch hides it again so it does not stay on screen.
            try {
                showProgressDialog(getString(R.string.library_loading_message));
                fileInput = getContentResolver().openInputStream(data);
                ViewIntentImporter.importFile(fileInput, data, outDir, ext);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "Failed to find file!!");
                hideProgressDialog();
            }
        } else {
            Log.e(TAG, "Received a null intent action or its not matching ACTION_VIEW");
        }
    }

    /**
     * Compares the major version, the text before the first dot (for "5.2.1" that is "5"), with
     * the one saved in preferences and runs onUpgrade on a change; a missing saved value defaults
     * to the current major, so no change is detected then.
     */
    private void checkAppVersionUpgrade() {
        String appVersion = AppVersionReader.getVersionName(this);
        String[] appVersionArray = appVersion.split("\\.");
        if (appVersionArray.length > 0) {
            String majorAppVersion = appVersionArray[0];
            String lastMajorAppVersion = preferences.getString("lastMajorAppVersionPrefsKey", majorAppVersion);
            if (!majorAppVersion.equals(lastMajorAppVersion)) {
                // Invoke on upgrade events.
                VersionMigrator versionMigrator = sessionHelper;
                if (versionMigrator != null) {
                    versionMigrator.onUpgrade();
                }
                // Update last app version
                preferences.edit().putString("lastMajorAppVersionPrefsKey", majorAppVersion).apply();
            }
        }
        // Runs on every resume whether or not the major version changed, queuing the upgrade check
        // two seconds later on the navigation view's handler.
        bottomNavigation.postDelayed(this::runPostResumeTasks, 2000);
    }

    /**
     * Callback for resuming from a branch link; the link data and error are not read. It needs a
     * non-empty Avalon token and skips adding when a fragment with the download tag already
     * exists, so repeated resumes do not stack copies over the content area.
     */
    private Unit showAssignmentDownload(BranchLinkData data, Throwable throwable) {
        final String token = ReaderPreferencesMgr.getAvalonToken(this).getToken();
        if (!TextUtils.isEmpty(token)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag(AssignmentDownloadFragment.getTAG()) == null) {
                AssignmentDownloadFragment assignmentDownloadFragment = AssignmentDownloadFragment.newInstance(token);
                transaction.add(android.R.id.content, assignmentDownloadFragment, AssignmentDownloadFragment.getTAG());
                // The back stack entry lets a back press remove the download fragment when the
                // library is shown.
                transaction.addToBackStack(AssignmentDownloadFragment.getTAG());
                transaction.commit();
            }
        }
        return null;
    }

    private void runPostResumeTasks() {
        VersionMigrator versionMigrator = sessionHelper;
        if (versionMigrator != null) {
            versionMigrator.checkUpgrade(this);
        }
    }

    /**
     * Returns true for every item, which tells the bottom navigation view to mark the tapped item
     * as selected, including an item id that matches neither case.
     */
    private boolean onNavItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_item_assignment_list:
                showAssignments();
                break;
            case R.id.action_item_library:
                showLibrary();
                break;
        }
        return true;
    }
    /**
     * Shows the banner text in a dialog fragment tagged "AnnouncementFragment".
     */
    private void showAnnouncement(String content, View anchor) {
        // Create the popup window.
        AnnouncementFragment announcementDialogFragment = AnnouncementFragment.newInstance(content);

        // Show the popup window.
        if(getFragmentManager()!=null) {
            announcementDialogFragment.show(getSupportFragmentManager(),"AnnouncementFragment");
        }

    }

    /**
     * While the library view is not marked shown, back restores the saved tab; otherwise it pops a
     * fragment such as the assignment download screen, and with an empty back stack it moves the
     * task to the background instead of finishing.
     */
    @Override
    public void onBackPressed() {
        if (!isLibraryShown) {
            restoreSelectedTab();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Order matters here: initialization and the layout come before any view lookup, storage
     * before Avalon setup, and the toolbar before showLibraryView, which uses its icons.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        AppInitializer.initialize(this);

        RALog.append(TAG + " | onCreate", this);

        setContentView(R.layout.activity_library);
        controller = new DefaultLibraryController(this);

        bottomNavigation =  findViewById(R.id.navigation);
        // updateMenuVisibility, called later in this method, can set the bar visible again based
        // on the user's flags.
        if (!FeatureFlags.getInstance().isEnabled(FeatureFlag.ASSIGNMENTS)) {
            bottomNavigation.setVisibility(View.GONE);
        }

        if (!SessionManager.getInstance().isLoggedIn()) {
            // finish only schedules closing, so the rest of this method still runs for a
            // logged-out session.
            finish();
        }

        preferences =  ReaderApplication.getDefaultPreferences();

        initStorage();

        initAvalon();

        setUpToolBar();

        bottomNavigation.setOnNavigationItemSelectedListener(this::onNavItemSelected);

        showLibraryView();
        updateMenuVisibility();

        // Register the registration state manager for display
        RAUser user = SessionManager.getInstance().getUser();
        // One helper per activity instance; onDestroy passes it to
        // DeviceRegistrationHelper.destroy.
        if (deviceRegistrationHelper == null) {
            deviceRegistrationHelper = DeviceRegistrationHelper.create(user, this);
        }
        // Paired with removeListener in onDestroy so the shared manager stops calling into this
        // activity after it is gone.
        DeviceRegistrationManager.getInstance().addListener(deviceRegistrationListener);

        if (user != null) {
            sessionHelper = new SessionHelper(user, this);
        }

        // Banner text comes from its own private preferences file; an empty value hides the
        // banner, any other text shows it and makes a tap open the announcement dialog.
        SharedPreferences announcementPreference = this.getSharedPreferences(this.getString(R.string.shared_pref_announcement_banner), Context.MODE_PRIVATE);
        String announcementContent = "";

        if (announcementPreference != null) {
            announcementContent = announcementPreference.getString(this.getString(R.string.shared_pref_announcement_banner_content), "");
        }

        AnnouncementBanner banner  = this.findViewById(R.id.library_announcement_banner);
        if (announcementContent != null) {
            if (announcementContent.isEmpty()) {
                banner.setVisibility(View.GONE);
            } else {
                banner.setVisibility(View.VISIBLE);
                // Copied into a local so the click lambda captures a final value.
                String message = announcementContent;
                banner.setOnClickListener(view -> showAnnouncement(message, view));
            }
        }
    }

    /**
     * Releases the storage manager, destroys this activity's registration helper and unregisters
     * the listener added in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RALog.append(TAG + " | onDestroy", this);
        StorageManager.getInstance().cleanup();
        DeviceRegistrationHelper.destroy(deviceRegistrationHelper);
        DeviceRegistrationManager.getInstance().removeListener(deviceRegistrationListener);
    }

    /**
     * Delivered by the Otto bus; a locked user or a client error shows an alert whose button logs
     * out, and other error types are ignored.
     */
    @Subscribe
    public void onLoginEvent(LoginErrorEvent event) {
        switch (event.getErrorType()) {
            case USER_LOCKED_ERROR:
                showAlertWithSingleButton(getString(R.string.error_msg_user_locked), getString(R.string.error_alert_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SessionManager.getInstance().logout();
                    }
                });
                break;
            case CLIENT_ERROR:
                String errorMsg;
                // The message depends on the login type: IDM gives the invalid-connection text,
                // refresh gives the invalid-session text and any other type the
                // invalid-credentials text.
                if (event.getLoginType() == LoginType.LOGIN_TYPE_IDM) {
                    errorMsg = getString(R.string.error_msg_invalid_connection);
                }
                else if(event.getLoginType() == LoginType.LOGIN_TYPE_REFRESH) {
                    errorMsg = getString(R.string.error_msg_invalid_session);
                }
                else {
                    errorMsg = getString(R.string.error_msg_invalid_credentials);
                }

                // errorMsg is always set above, so this only guards against an empty string
                // resource.
                if (!TextUtils.isEmpty(errorMsg)) {
                    showAlertWithSingleButton(errorMsg, getString(R.string.error_alert_title), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SessionManager.getInstance().logout();
                        }
                    });
                }
                // Hides any progress dialog for client errors whether or not the alert was shown.
                hideProgressDialog();
                break;
        }
    }

    /**
     * Replaces the stored intent so handleViewIntent, onResume and later getIntent calls see the
     * new one, then imports any file, restores the tab and reloads documents for a valid session
     * or logs out for an invalid one, and finally forwards Avalon extras.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        this.setIntent(newIntent);

        handleViewIntent();

        Log.d(TAG, "docs absolute path is " + storageDir.getAbsolutePath());
        if (SessionManager.getInstance().isSessionValid()) {
            restoreSelectedTab();
            StorageManager.getInstance().loadDocuments(storageDir, false);
        } else {
            SessionManager.getInstance().logout();
        }

        forwardIntentExtras(newIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RALog.append(TAG + " | onPause", this);
        isPaused = true;
    }

    /**
     * Reads the one-shot device alert extra set by the registration listener, shows the alert when
     * it is true and removes the extra so later resumes do not show it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RALog.append(TAG + " | onResume", this);
        isPaused = false;
        try {
            if (getIntent().hasExtra("shouldShowDeviceManagementAlert")) {
                final boolean shouldShowEnrollmentAlert = getIntent().getBooleanExtra("shouldShowDeviceManagementAlert", false);
                if (shouldShowEnrollmentAlert) {
                    DeviceAlertHelper.show(SessionManager.getInstance().getDevice(), this);
                }
                getIntent().removeExtra("shouldShowDeviceManagementAlert");
            }
        } catch ( IllegalArgumentException e ) {
            Log.e(TAG, "Error " + e.getMessage(), e);
            // In case of IllegalArgumentException, notify user and log out
            ErrorDialog dialog = new ErrorDialog(
                    getActivityContext(),
                    getString(R.string.error_alert_title), getString(R.string.error_msg_invalid_session),
                    (dialogInterface, i) -> signOutOnDialogOk(dialogInterface, i));
            dialog.show();
        }
        checkAppVersionUpgrade();
    }

    /**
     * Ignores the dialog and button index and logs out the session.
     */
    private static void signOutOnDialogOk(DialogInterface dialogInterface, int i) {
        SessionManager.getInstance().logout();
    }

    /**
     * Restores the saved tab each time fragments resume; setting the selected item runs
     * onNavItemSelected, which swaps in the tab's fragment.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        restoreSelectedTab();
    }

    /**
     * Stores a new Device when both the registration and its state are given, then, if the alert
     * is due, refreshes registration and, only while paused, starts this activity with CLEAR_TOP
     * and the alert extra for onResume to read.
     */
    private final DeviceRegistrationManager.DeviceRegistrationListener deviceRegistrationListener = new DeviceRegistrationManager.DeviceRegistrationListener() {
        @Override
        public void onRegistrationChanged(DeviceRegistration registration, UserDeviceRegistrationState deviceRegistrationState, RegistrationState registrationState) {
            if (registration != null && deviceRegistrationState != null) {
                SessionManager.getInstance().setDevice(new Device(registration, deviceRegistrationState));
            }
            if (shouldShowDeviceAlert(registrationState, SessionManager.getInstance().getDevice())) {
                DeviceRegistrationManager.getInstance().refresh();
                if (isPaused) {
                    Intent intent = new Intent(LibraryActivity.this, LibraryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("shouldShowDeviceManagementAlert", true);
                    startActivity(intent);
                }
            }

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RALog.append(TAG + " | onStop", this);
    }

    /**
     * Passes the launch intent's URI to the inherited branch launcher with showAssignmentDownload
     * as the callback.
     */
    @Override
    protected void checkForResumeFromBranchLink() {
        branchLauncher.resumeFromLink(getIntent().getData(), this, this::showAssignmentDownload);
    }

    /**
     * Without a toolbar in the layout, profileIcon and addItemButton stay null; with one, the
     * profile icon opens SettingsHelpActivity and the add button is set up for the current user.
     */
    @Override
    protected void setUpToolBar() {
        toolbar = findViewById(R.id.toolbar);


        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setContentInsetsAbsolute(0,0);
            profileIcon = toolbar.findViewById(R.id.profile_icon);
            profileIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent settingsIntent = new Intent(LibraryActivity.this.context, SettingsHelpActivity.class);
                    startActivity(settingsIntent);
                }
            });
            addItemButton = toolbar.findViewById(R.id.library_add_item);
            updateAddBooksButton();
        }
    }

    private void openAddNonentitledBooks() {
        startActivity(new Intent(context, AddNonentitledBooksActivity.class));
    }

    /**
     * Saves the tab name with commit, which writes before returning, then reuses an existing
     * assignments fragment by tag or makes a new one, and sets the title.
     */
    private void showAssignments() {
        selectedTab = TabType.ASSIGNMENTS;
        preferences.edit()
                .putString(getString(R.string.shared_pref_key_selected_bottom_nav_tab_view), selectedTab.name())
                .commit();

        Fragment assignmentsFragment = findFragmentByTag(AssignmentsFragment.TAG);
        replaceFragment(assignmentsFragment != null ? assignmentsFragment : AssignmentsFragment.newInstance(), false);
        setToolbarTitle(getString(R.string.assignments));
    }

    /**
     * Same steps as showAssignments for the library tab and its fragment.
     */
    private void showLibrary() {
        selectedTab = TabType.LIBRARY;
        preferences.edit()
                .putString(getString(R.string.shared_pref_key_selected_bottom_nav_tab_view), selectedTab.name())
                .commit();

        Fragment libraryFragment = findFragmentByTag(LibraryFragment.TAG);
        replaceFragment(libraryFragment != null ? libraryFragment : LibraryFragment.newInstance(), false);
        setToolbarTitle(getString(R.string.library_title));
    }

    private void showFeatureLockedDialog(FeatureFlagsType featureFlag) {
        FeatureLockDialog.show(featureFlag, getActivityContext());
    }

    /**
     * A missing or empty saved name selects the first menu item; LIBRARY selects item 0 and
     * ASSIGNMENTS item 1, so the menu's order must match. Menu visibility is only re-checked when
     * a name was saved.
     */
    private void restoreSelectedTab() {
        String selectedTabString = preferences.getString(
                getString(R.string.shared_pref_key_selected_bottom_nav_tab_view), null);

        if(TextUtils.isEmpty(selectedTabString)) {
            bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(0).getItemId());
        } else {
            switch (TabType.fromName(selectedTabString)) {
                case LIBRARY:
                    bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(0).getItemId());
                    break;
                case ASSIGNMENTS:
                    bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(1).getItemId());
                    break;
            }
            updateMenuVisibility();
        }
    }

    private void setToolbarTitle(String title) {
        // Set the toolbar title
        TextView textView = findViewById(R.id.toolBar_title);
        // An empty title keeps the current text, while the content description is still set to it.
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        }
        textView.setContentDescription(title);
    }

    /**
     * Hidden by default and shown only when the session is authenticated, the app runs in debug
     * mode and the user's flags include AddBooks; the click listener is attached in that case
     * only.
     */
    public void updateAddBooksButton() {
        addItemButton.setVisibility(View.GONE);

        if (SessionManager.getInstance().isAuthenticated() && ReaderApplication.isDebugMode()) {
            RAUser user = SessionManager.getInstance().getUser();
            if (user != null && user.getFeatureFlags() != null && user.getFeatureFlags().contains(FeatureFlagsType.AddBooks)) {
                this.addItemButton.setVisibility(View.VISIBLE);
                this.addItemButton.setOnClickListener(addBooksClickListener);
            }
        }
    }

    private View.OnClickListener addBooksClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openAddNonentitledBooks();
        }
    };

    /**
     * Does nothing unless accessibility is enabled; otherwise makes the toolbar focusable and
     * sends a focus event both from the view and as a built event through the accessibility
     * manager.
     */
    public void sendAccessibilityFocus() {
        if (isAccessibilityEnabled()) {
            toolbar.setFocusable(true);
            toolbar.setFocusableInTouchMode(true);
            toolbar.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            event.setSource(toolbar);
            event.setEventType(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            event.setClassName(getClass().getName());
            event.setPackageName(getPackageName());
            getAccessibilityManager().sendAccessibilityEvent(event);
        }
    }

    /**
     * Returns this activity; used as the context for the access checker and the dialogs.
     */
    public Context getActivityContext() {
        return this;
    }
}
