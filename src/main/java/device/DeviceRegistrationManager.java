package device;

import android.os.Handler;
import android.os.Looper;

import com.landeto.readerShellApp.login.models.Device;
import com.landeto.readerShellApp.rest.models.login.DeviceRegistration;
import com.landeto.readerShellApp.rest.models.login.UserDeviceRegistrationState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import session.SessionManager;

/**
 * The app-wide record of this device's registration for the signed-in user, and the screens that
 * listen for changes to it (the library shows the device-management alert).
 *
 * A check answers from the device registration the sign-in stored in the SessionManager
 * (REGISTERED when the device is registered there, NOT_FOUND otherwise). Listeners hear of a check only when its answer differs
 * from the last one, so a listener that asks for a refresh does not start an endless round.
 */
public final class DeviceRegistrationManager {

    /** Told on the main thread when the registration changed. */
    public interface DeviceRegistrationListener {
        void onRegistrationChanged(DeviceRegistration registration,
                                   UserDeviceRegistrationState deviceRegistrationState,
                                   RegistrationState registrationState);
    }

    private static final DeviceRegistrationManager instance = new DeviceRegistrationManager();

    private final List<DeviceRegistrationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DeviceRegistration registration;
    private UserDeviceRegistrationState deviceRegistrationState;
    private RegistrationState registrationState;

    private DeviceRegistrationManager() {
    }

    public static DeviceRegistrationManager getInstance() {
        return instance;
    }

    public void addListener(DeviceRegistrationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceRegistrationListener listener) {
        listeners.remove(listener);
    }

    /** The answer of the last check, or null before the first one. */
    public synchronized RegistrationState getRegistrationState() {
        return registrationState;
    }

    /**
     * Checks the registration again; the listeners hear of it (on the main thread) when the
     * answer changed.
     */
    public void refresh() {
        Device device = SessionManager.getInstance().getDevice();
        if (device == null) {
            update(null, null, new RegistrationState(RegistrationState.RegistrationStatus.NOT_FOUND));
        } else {
            RegistrationState.RegistrationStatus status = device.isRegistered()
                    ? RegistrationState.RegistrationStatus.REGISTERED
                    : RegistrationState.RegistrationStatus.NOT_FOUND;
            update(device.getDeviceRegistration(), device.getUserDeviceRegistrationState(),
                    new RegistrationState(status));
        }
    }

    /**
     * Records the answer of a registration check and tells the listeners when it differs from the
     * one before.
     */
    public void update(final DeviceRegistration registration,
                       final UserDeviceRegistrationState deviceRegistrationState,
                       final RegistrationState registrationState) {
        synchronized (this) {
            boolean unchanged = this.registration == registration
                    && this.deviceRegistrationState == deviceRegistrationState
                    && sameCode(this.registrationState, registrationState);
            this.registration = registration;
            this.deviceRegistrationState = deviceRegistrationState;
            this.registrationState = registrationState;
            if (unchanged) {
                return;
            }
        }
        mainHandler.post(() -> {
            for (DeviceRegistrationListener listener : listeners) {
                listener.onRegistrationChanged(registration, deviceRegistrationState, registrationState);
            }
        });
    }

    /** Forgets the last answer, when the user signs out. */
    public synchronized void reset() {
        registration = null;
        deviceRegistrationState = null;
        registrationState = null;
    }

    private static boolean sameCode(RegistrationState a, RegistrationState b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getCode() == b.getCode();
    }
}
