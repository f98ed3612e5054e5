package device;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.landeto.readerShellApp.R;
import com.landeto.readerShellApp.login.models.Device;

import session.SessionManager;

/**
 * The device-management alert of the library screen: this device is not registered for the
 * user, or it was deregistered (then OK signs the user out, since the app may not be used on it).
 */
public final class DeviceAlertHelper {
    private DeviceAlertHelper() {
    }

    /**
     * Throws IllegalArgumentException when there is no device registration for the session, which
     * the library screen treats as an invalid session.
     */
    public static void show(Device device, Context context) {
        if (device == null) {
            throw new IllegalArgumentException("No device registration for this session");
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final boolean authorized = device.isAuthorizedToLaunch();
        new AlertDialog.Builder(context)
                .setTitle(R.string.device_alert_title)
                .setMessage(authorized ? R.string.device_alert_not_registered
                        : R.string.device_alert_deregistered)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (!authorized) {
                        SessionManager.getInstance().logout();
                    }
                })
                .show();
    }
}
