package session;

import android.content.Intent;

import android.text.TextUtils;

import com.landeto.readerShellApp.login.models.Device;
import com.landeto.readerShellApp.login.models.RAUser;

import com.landeto.ePubReader.android.utils.BusProvider;

import device.DeviceRegistrationManager;
import events.LogoutEvent;

/**
 * The signed-in session: who is logged in, and the intents that carry a login to the app.
 */
public final class SessionManager {
    private static final SessionManager instance = new SessionManager();

    private Intent pendingIntent;

    private RAUser user;

    private String authSource;

    private Device device;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Keeps an intent that reached the login screen, for the login that follows it.
     */
    public void handleIntent(Intent intent) {
        pendingIntent = intent;
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public synchronized RAUser getUser() {
        return user;
    }

    /**
     * Keeps the user a login returned; null signs the current user out.
     */
    public synchronized void setUser(RAUser user) {
        this.user = user;
    }

    /**
     * Where the signed-in user's account lives (the authSource sent with a login), or null.
     */
    public synchronized String getAuthSource() {
        return authSource;
    }

    public synchronized void setAuthSource(String authSource) {
        this.authSource = authSource;
    }

    public synchronized boolean isLoggedIn() {
        return user != null;
    }

    /**
     * True when a user is signed in with an access token.
     */
    public synchronized boolean isAuthenticated() {
        return user != null && !TextUtils.isEmpty(user.getAccessToken());
    }

    /**
     * True when the signed-in user's access token is still within its validity (see
     * RAUser.hasValidToken); false with nobody signed in.
     */
    public synchronized boolean isSessionValid() {
        return user != null && user.hasValidToken();
    }

    /**
     * This device's registration for the signed-in user, or null before it is known.
     */
    public synchronized Device getDevice() {
        return device;
    }

    public synchronized void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Forgets the signed-in user and the device registration known for them; screens that need
     * one then send the user back to the login. A LogoutEvent on the bus stops what still works
     * for that user (assignment and chunk downloads, lists).
     */
    public synchronized void logout() {
        user = null;
        authSource = null;
        device = null;
        pendingIntent = null;
        DeviceRegistrationManager.getInstance().reset();
        BusProvider.post(new LogoutEvent());
    }
}
