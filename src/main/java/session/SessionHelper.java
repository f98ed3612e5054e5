package session;

import android.app.Activity;
import android.content.Intent;

import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.login.models.RAUser;

import device.DeviceRegistrationManager;
import com.landeto.readerShellApp.customViews.ErrorDialog;
import utils.VersionMigrator;

/**
 * The library screen's watch over the signed-in user's session. After a major version change the
 * device registration is checked again; after each resume an expired session is reported and the
 * user is signed out and sent back to the login.
 */
public class SessionHelper implements VersionMigrator {
    private final RAUser user;
    private final Activity activity;

    public SessionHelper(RAUser user, Activity activity) {
        this.user = user;
        this.activity = activity;
    }

    @Override
    public void onUpgrade() {
        DeviceRegistrationManager.getInstance().refresh();
    }

    /**
     * Does nothing while the session's user is still signed in with a valid token, or when the
     * screen is closing.
     */
    @Override
    public void checkUpgrade(Activity activity) {
        SessionManager sessionManager = SessionManager.getInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (user.equals(sessionManager.getUser()) && sessionManager.isSessionValid()) {
            return;
        }
        new ErrorDialog(activity, activity.getString(R.string.error_alert_title),
                activity.getString(R.string.error_msg_invalid_session),
                (dialog, which) -> signOut(activity)).show();
    }

    /** Signs the user out and opens the launcher screen (the login) in place of this task. */
    static void signOut(Activity activity) {
        SessionManager.getInstance().logout();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
