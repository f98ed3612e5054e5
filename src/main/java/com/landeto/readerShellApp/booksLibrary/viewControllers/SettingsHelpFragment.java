/*
 * Builds the whole screen once in onCreateView, from the fragment's arguments, the package manager
 * and the session. The name row is hidden when no name part was given, and the version falls back
 * to an empty string. The sign-out and debug rows are shown or hidden by state read at that
 * moment. Sign-out ends the session first, then restarts the app's launch screen in a fresh task
 * and closes this one.
 */
package com.landeto.readerShellApp.booksLibrary.viewControllers;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.debugSettings.viewControllers.DebugSettingsActivity;

import session.SessionManager;

/**
 * Settings and help: who is signed in (from the firstNameKey and lastNameKey arguments), the app
 * version, help text, sign-out for a signed-in user and, in debuggable builds, the debug settings.
 */
public class SettingsHelpFragment extends Fragment {
    /**
     * Argument keys the caller uses when filling the fragment's arguments; either may be absent.
     */
    public static final String FIRST_NAME_KEY = "firstNameKey";
    public static final String LAST_NAME_KEY = "lastNameKey";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_help, container, false);

        Bundle args = getArguments();
        // A fragment made without arguments shows no name rather than failing.
        String firstName = args == null ? null : args.getString(FIRST_NAME_KEY);
        String lastName = args == null ? null : args.getString(LAST_NAME_KEY);
        TextView userView = view.findViewById(R.id.settings_user_name);
        String name = joinName(firstName, lastName);
        // With both parts missing or empty, joinName returns an empty string and the row is
        // removed from the layout.
        if (TextUtils.isEmpty(name)) {
            userView.setVisibility(View.GONE);
        } else {
            userView.setText(getString(R.string.settings_signed_in_as, name));
        }

        TextView versionView = view.findViewById(R.id.settings_app_version);
        versionView.setText(getString(R.string.settings_version, getVersionName()));

        View signOut = view.findViewById(R.id.settings_sign_out);
        // Visibility is decided once, when the view is made; a session change while this view
        // exists does not update it.
        signOut.setVisibility(SessionManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        signOut.setOnClickListener(v -> signOut());

        View debugSettings = view.findViewById(R.id.settings_debug_settings);
        boolean debuggable =
                (requireContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        debugSettings.setVisibility(debuggable ? View.VISIBLE : View.GONE);
        debugSettings.setOnClickListener(
                v -> startActivity(new Intent(requireContext(), DebugSettingsActivity.class)));
        return view;
    }

    /**
     * "First Last", either part alone when the other is missing, or empty.
     */
    private static String joinName(String firstName, String lastName) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            builder.append(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            // The space goes in only between two parts: first and last give "First Last", and a
            // last name alone gives just that name with no leading space.
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(lastName);
        }
        return builder.toString();
    }

    private String getVersionName() {
        try {
            PackageInfo info = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0);
            // versionName can be null, and an empty string keeps the version line from reading
            // "null".
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is answered with an empty version rather than a failed screen.
            return "";
        }
    }

    /**
     * Signs the user out and starts over at the launcher screen (the login), closing the screens
     * behind this one.
     */
    private void signOut() {
        // Logout runs before the restart, so the launch screen starts after the session has been
        // ended.
        SessionManager.getInstance().logout();
        Intent intent = requireContext().getPackageManager()
                .getLaunchIntentForPackage(requireContext().getPackageName());
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK removes the activities of the current task before
            // the launch screen starts, so Back cannot return to a signed-in screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Runs even when no launch intent was found, so the settings screen closes in every case.
        requireActivity().finish();
    }
}
