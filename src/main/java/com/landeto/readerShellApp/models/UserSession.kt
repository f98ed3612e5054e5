package com.landeto.readerShellApp.models

import android.content.Context
import session.SessionManager

/**
 * Who is using the app right now, as the assignment download needs it: the signed-in user's id
 * and role name (a UserRole constant name in lower case).
 */
class UserSession(private val userId: String, private val role: String) {

    fun userId(): String = userId

    fun role(): String = role

    companion object {
        private const val ROLE_LEARNER = "learner"

        /**
         * The session of the signed-in user, or null when nobody is signed in. The shell signs in
         * students, who take assignments as learners.
         */
        @JvmStatic
        fun fromContext(context: Context): UserSession? {
            val user = SessionManager.getInstance().user ?: return null
            return UserSession(user.id, ROLE_LEARNER)
        }
    }
}
