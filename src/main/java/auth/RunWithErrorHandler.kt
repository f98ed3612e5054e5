package auth

import session.SessionManager

/**
 * Runs [request] with the signed-in user's access token, or [onError] when nobody is signed in.
 */
suspend fun runWithErrorHandler(onError: suspend () -> Unit, request: suspend (accessToken: String) -> Unit) {
    val accessToken = SessionManager.getInstance().user?.accessToken
    if (accessToken.isNullOrBlank()) {
        onError()
        return
    }
    request(accessToken)
}
