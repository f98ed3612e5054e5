package api

import android.content.Context

/**
 * Where the assignment service is. The address is a setting: the "base_url" entry of the
 * "assignment_service" preferences when it is set (debug settings, tests), otherwise the
 * assignment_service_base_url string resource.
 */
object AssignmentServiceSettings {
    const val PREFERENCES_NAME = "assignment_service"
    const val BASE_URL_KEY = "base_url"

    @JvmStatic
    fun baseUrl(context: Context): String {
        val configured = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(BASE_URL_KEY, null)
        val url = if (configured.isNullOrBlank()) {
            context.getString(com.landeto.readerShellApp.R.string.assignment_service_base_url)
        } else configured
        return if (url.endsWith("/")) url else "$url/"
    }

    @JvmStatic
    fun setBaseUrl(context: Context, baseUrl: String?) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putString(BASE_URL_KEY, baseUrl).apply()
    }
}
