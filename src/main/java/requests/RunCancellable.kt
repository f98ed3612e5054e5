package requests

import kotlinx.coroutines.CancellationException
import session.SessionManager

/**
 * Runs [request] for the signed-in user. When nobody is signed in (the user logged out while a
 * download was running) or the coroutine is cancelled, [onCancel] is called instead.
 */
suspend fun runCancellable(onCancel: suspend () -> Unit, request: suspend () -> Unit) {
    if (SessionManager.getInstance().user == null) {
        onCancel()
        return
    }
    try {
        request()
    } catch (e: CancellationException) {
        onCancel()
        throw e
    }
}
