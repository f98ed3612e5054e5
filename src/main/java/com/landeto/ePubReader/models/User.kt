package com.landeto.epubreader.models

import com.landeto.ePubReader.android.models.UserContext
import com.landeto.ePubReader.android.models.UserRole

/**
 * The signed-in user as the Flutter app hands it over: the user's id, role (a [UserRole] name,
 * e.g. "LEARNER") and the sync service the user's data belongs to.
 */
data class User(
    val userId: String,
    val userRole: UserRole = UserRole.LEARNER,
    val service: String? = null
)

/** The reader's view of this user. */
fun User.toUserContext(): UserContext = UserContext(userId, userRole, service)
