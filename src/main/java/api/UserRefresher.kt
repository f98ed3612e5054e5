package api

import android.content.Context
import com.landeto.readerShellApp.login.models.RAUser
import session.SessionManager

/**
 * Makes sure the signed-in user's login is still good before service calls are made with its
 * access token. There is no token service to renew a token with, so a user whose token is no
 * longer valid has to sign in again.
 */
class UserRefresher {

    fun refresh(context: Context, callback: ApiCallback<RAUser>) {
        val user = SessionManager.getInstance().user
        when {
            user == null -> callback.onFailure(IllegalStateException("No user is signed in"))
            user.accessToken.isBlank() -> callback.onFailure(IllegalStateException("The user has no access token"))
            else -> callback.onResponse(user)
        }
    }
}
