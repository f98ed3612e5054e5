package network

import java.io.IOException

/**
 * The assignment service answered a request with a failure status, or could not be reached
 * ([responseCode] is then [NO_RESPONSE]). Callers map the code to the error the user sees.
 */
class RegistrationState(
    val responseCode: Int,
    message: String? = null,
    cause: Throwable? = null
) : IOException(message ?: "HTTP $responseCode", cause) {

    companion object {
        /** No HTTP answer was received: no network, timeout or refused connection. */
        const val NO_RESPONSE = -1

        /**
         * Whether a failure with this code means the service could not be used at all (no answer
         * or a server error), so that cached data may stand in for the answer.
         */
        @JvmStatic
        fun isNetworkFailure(responseCode: Int): Boolean =
            responseCode == NO_RESPONSE || responseCode in 500..599
    }
}
