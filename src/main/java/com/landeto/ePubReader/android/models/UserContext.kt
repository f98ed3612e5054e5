package com.landeto.ePubReader.android.models

import java.io.Serializable

open class UserContext(
        val userId: String,
        val role: UserRole = UserRole.LEARNER,
        val serviceName: String?,
        /** Root URL of the Firebase database that keeps this user's annotations and state; null when none. */
        val firebaseURL: String? = null) : Serializable {

    /**
     * The same constant for every user and role.
     */
    val contextId: String
        get() = "LTI-Launcher"
}
