package util

import session.SessionManager

/**
 * Runs work that belongs to the signed-in user.
 */
object SafeRunner {

    /**
     * Calls [block] with the signed-in user's id, or [onNoUser] when nobody is signed in.
     */
    suspend fun run(onNoUser: suspend () -> Unit, block: suspend (userId: String) -> Unit) {
        val userId = SessionManager.getInstance().user?.id
        if (userId.isNullOrBlank()) {
            onNoUser()
        } else {
            block(userId)
        }
    }
}
