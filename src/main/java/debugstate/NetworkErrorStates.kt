/*
 * Keeps four on/off switches as booleans in a private SharedPreferences file of their own. Each
 * getter reads its key with false as the default, so a key never written counts as off. Each
 * setter writes through put.
 */
package debugstate

import android.content.Context
import android.content.SharedPreferences

/**
 * Debug switches that make the login, library, assignments and annotation-sync requests fail
 * with a network error, to try the error screens. All are off until switched on.
 */
class NetworkErrorStates(context: Context) {
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun isLoginErrorEnabled(): Boolean = preferences.getBoolean(KEY_LOGIN, false)

    fun setLoginErrorEnabled(enabled: Boolean) = put(KEY_LOGIN, enabled)

    fun isLibraryErrorEnabled(): Boolean = preferences.getBoolean(KEY_LIBRARY, false)

    fun setLibraryErrorEnabled(enabled: Boolean) = put(KEY_LIBRARY, enabled)

    fun isAssignmentsErrorEnabled(): Boolean = preferences.getBoolean(KEY_ASSIGNMENTS, false)

    fun setAssignmentsErrorEnabled(enabled: Boolean) = put(KEY_ASSIGNMENTS, enabled)

    fun isAnnotationSyncErrorEnabled(): Boolean = preferences.getBoolean(KEY_ANNOTATION_SYNC, false)

    fun setAnnotationSyncErrorEnabled(enabled: Boolean) = put(KEY_ANNOTATION_SYNC, enabled)

    /**
     * apply changes the in-memory preferences at once and writes the file in the background, so a
     * getter called right after a setter already sees the new value.
     */
    private fun put(key: String, enabled: Boolean) {
        preferences.edit().putBoolean(key, enabled).apply()
    }

    /**
     * Renaming the file or a key leaves the switches already stored unread, so they fall back to
     * off.
     */
    companion object {
        private const val PREFERENCES_NAME = "debug_network_errors"
        private const val KEY_LOGIN = "login_error"
        private const val KEY_LIBRARY = "library_error"
        private const val KEY_ASSIGNMENTS = "assignments_error"
        private const val KEY_ANNOTATION_SYNC = "annotation_sync_error"
    }
}
