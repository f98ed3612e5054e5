/*
 * Carries the outcome of a navigation request: a status, plus an optional relative href, data
 * source and path. fullHref turns the relative href into a full URL for a given local web server
 * port and logs the result.
 */
package com.landeto.ePubReader.android.internal

import com.landeto.ePubReader.android.models.DataSourceContainer
import com.landeto.ePubReader.android.utils.Constants
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@Instrumented
data class NavigationResult @JvmOverloads constructor(
    val status: NavigationStatus,
    val relativeHref: String? = null,
    val dataSource: DataSourceContainer? = null,
    val path: String? = null
) {
    /**
     * Starts as a pair of empty strings until a caller assigns it. Because it is declared in the
     * class body, the data class's equals, hashCode and copy ignore it.
     */
    var additionalParams: Pair<String, String> = Pair<String, String>("", "")

    /**
     * Returns null when relativeHref is null. Otherwise it joins the host string and the href
     * exactly as they are, adding no separator between them.
     */
    fun fullHref(webServerPortNumber: Int): String? {
        return relativeHref?.let {
            val host = Constants.getLocalHostWithPort(webServerPortNumber)
            val fullHref = host + relativeHref
            LogInstrumentation.d("NavigationResult", "fullHref: $fullHref")
            fullHref
        }
    }
}
