package com.landeto.ePubReader.android.models

import java.io.Serializable

open class UserContext(
        val userId: String,
        val role: UserRole = UserRole.LEARNER,
        val serviceName: String?) : Serializable {

    /**
     * The same constant for every user and role.
     */
    val contextId: String
        get() = "LTI-Launcher"
}
