package session;

import android.content.Intent;

/**
 * The signed-in session: who is logged in, and the intents that carry a login to the app.
 */
public final class SessionManager {
    private static final SessionManager instance = new SessionManager();

    private Intent pendingIntent;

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
}
