package debugstate

import android.content.Context
import android.content.SharedPreferences

/**
 * The debug switch that lets the assignments feature be turned off on this device (debug
 * settings, "Feature flags"). Access is on until the switch turns it off.
 */
class AssignmentAccessChecker(context: Context) {
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun isAccessEnabled(): Boolean = preferences.getBoolean(KEY_ASSIGNMENTS_ENABLED, true)

    fun setAccessEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_ASSIGNMENTS_ENABLED, enabled).apply()
    }

    /**
     * True when the switch has turned assignments off.
     */
    fun isBlocked(): Boolean = !isAccessEnabled()

    companion object {
        private const val PREFERENCES_NAME = "debug_feature_flags"
        private const val KEY_ASSIGNMENTS_ENABLED = "assignments_enabled"
    }
}
