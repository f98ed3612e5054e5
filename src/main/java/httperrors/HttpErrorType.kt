package httperrors

import httpstatus.HttpStatusCodes

/**
 * The kind of failure an HTTP status code reports, with the message shown to the user for it.
 */
enum class HttpErrorType(private val text: String) {
    UNAUTHORIZED("Your session has expired. Please sign in again."),
    FORBIDDEN("You do not have access to this content."),
    NOT_FOUND("The requested content could not be found."),
    CLIENT_ERROR("The request could not be completed."),
    SERVER_ERROR("The server could not complete the request. Please try again later."),
    UNKNOWN("Something went wrong. Please try again.");

    /** The user message, with the status code for support. */
    fun getMessage(statusCode: Int): String = "$text (HTTP $statusCode)"

    companion object {
        @JvmStatic
        fun fromStatusCode(statusCode: Int): HttpErrorType = when {
            statusCode == HttpStatusCodes.UNAUTHORIZED -> UNAUTHORIZED
            statusCode == HttpStatusCodes.FORBIDDEN -> FORBIDDEN
            statusCode == HttpStatusCodes.NOT_FOUND -> NOT_FOUND
            HttpStatusCodes.isClientError(statusCode) -> CLIENT_ERROR
            HttpStatusCodes.isServerError(statusCode) -> SERVER_ERROR
            else -> UNKNOWN
        }
    }
}
