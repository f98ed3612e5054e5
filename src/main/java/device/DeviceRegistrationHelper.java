package device;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.landeto.readerShellApp.login.models.Device;
import com.landeto.readerShellApp.login.models.RAUser;

import session.SessionManager;

/**
 * Keeps the device registration of a signed-in user checked while a screen shows: a check at
 * once, then one every ping interval (the user's device-registration state gives it, in seconds;
 * an hour when it gives none). Without a user nothing is checked.
 */
public final class DeviceRegistrationHelper {
    static final long DEFAULT_PING_INTERVAL_SECONDS = 60 * 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ping = new Runnable() {
        @Override
        public void run() {
            DeviceRegistrationManager.getInstance().refresh();
            handler.postDelayed(this, pingIntervalMillis());
        }
    };

    private DeviceRegistrationHelper() {
    }

    /**
     * Starts the checks for the user; the activity is the screen they run for. Returns null when
     * there is no user.
     */
    public static DeviceRegistrationHelper create(RAUser user, Activity activity) {
        if (user == null || activity == null) {
            return null;
        }
        DeviceRegistrationHelper helper = new DeviceRegistrationHelper();
        helper.handler.post(helper.ping);
        return helper;
    }

    /** Stops the checks of a helper made by create; null is allowed. */
    public static void destroy(DeviceRegistrationHelper helper) {
        if (helper != null) {
            helper.handler.removeCallbacks(helper.ping);
        }
    }

    static long pingIntervalMillis() {
        Device device = SessionManager.getInstance().getDevice();
        long seconds = DEFAULT_PING_INTERVAL_SECONDS;
        if (device != null && device.getUserDeviceRegistrationState().getPingInterval() > 0) {
            seconds = device.getUserDeviceRegistrationState().getPingInterval();
        }
        return seconds * 1000L;
    }
}
