package session;

import android.content.Intent;

import com.landeto.readerShellApp.login.models.RAUser;

/**
 * The signed-in session: who is logged in, and the intents that carry a login to the app.
 */
public final class SessionManager {
    private static final SessionManager instance = new SessionManager();

    private Intent pendingIntent;

    private RAUser user;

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

    public synchronized boolean isLoggedIn() {
        return user != null;
    }

    /**
     * Forgets the signed-in user; screens that need one then send the user back to the login.
     */
    public synchronized void logout() {
        user = null;
        pendingIntent = null;
    }
}
