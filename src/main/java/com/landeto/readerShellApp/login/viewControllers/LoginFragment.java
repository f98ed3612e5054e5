package com.landeto.readerShellApp.login.viewControllers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landeto.readerShellApp.R;

/**
 * The login form: user name, password, the sign-in button and the link to settings and help.
 * The hosting activity implements Listener.
 */
public class LoginFragment extends Fragment {

    /**
     * What the login form asks of the activity that hosts it.
     */
    public interface Listener {
        void showLoginProgress();

        void showAnnouncement(String announcement);

        void onLoginSucceeded();

        void openSettingsHelp();

        void showLoginError(String msg);
    }

    private Listener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        view.findViewById(R.id.login_settings_help).setOnClickListener(v -> {
            if (listener != null) {
                listener.openSettingsHelp();
            }
        });
        return view;
    }
}
