package com.landeto.readerShellApp.login.viewControllers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.rest.models.login.CredentialLoginRequest;

import com.landeto.readerShellApp.login.models.LoginErrorEvent;
import services.LoginService;
import session.SessionManager;

/**
 * The login form: user name, password, the sign-in button and the link to settings and help.
 * The hosting activity implements Listener. A successful sign-in keeps the user and the device in
 * the SessionManager; a failed one is told to the activity as a message.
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
    private EditText usernameView;
    private EditText passwordView;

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
        usernameView = view.findViewById(R.id.login_username);
        passwordView = view.findViewById(R.id.login_password);
        view.findViewById(R.id.login_button).setOnClickListener(v -> signIn());
        view.findViewById(R.id.login_settings_help).setOnClickListener(v -> {
            if (listener != null) {
                listener.openSettingsHelp();
            }
        });
        return view;
    }

    /**
     * Signs in with the form's user name and password. Both must be given; the sign-in service's
     * refusal or an unreachable service becomes the message shown.
     */
    void signIn() {
        if (listener == null) {
            return;
        }
        String username = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            listener.showLoginError(getString(R.string.error_msg_missing_credentials));
            return;
        }
        listener.showLoginProgress();
        // The answer goes to the activity that asked, also when its resume has replaced this
        // fragment meanwhile; else its progress dialog would stay up.
        Listener caller = listener;
        Activity activity = requireActivity();
        new Thread(() -> {
            LoginService.Result result = LoginService.login(
                    new CredentialLoginRequest(null, activity, username, password), activity);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (activity.isDestroyed()) {
                    return;
                }
                if (result.isSuccessful()) {
                    SessionManager sessionManager = SessionManager.getInstance();
                    sessionManager.setUser(result.user);
                    sessionManager.setDevice(result.device);
                    caller.onLoginSucceeded();
                } else {
                    caller.showLoginError(activity.getString(messageFor(result.errorType)));
                }
            });
        }).start();
    }

    static int messageFor(LoginErrorEvent.ErrorType errorType) {
        switch (errorType) {
            case USER_LOCKED_ERROR:
                return R.string.error_msg_user_locked;
            case CLIENT_ERROR:
                return R.string.error_msg_invalid_credentials;
            case SERVER_ERROR:
                return R.string.error_msg_failed_to_connect;
            case NETWORK_ERROR:
            default:
                return R.string.error_msg_unable_to_connect;
        }
    }
}
