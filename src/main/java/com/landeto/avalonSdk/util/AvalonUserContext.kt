/*
 * A Serializable UserContext that passes null as its third argument and defaults to the LEARNER
 * role; Java also sees a one-argument constructor.
 */
package com.landeto.avalonSdk.util

import com.landeto.ePubReader.android.models.UserContext
import com.landeto.ePubReader.android.models.UserRole
import java.io.Serializable

class AvalonUserContext
@JvmOverloads constructor(
    userId: String,
    role: UserRole = UserRole.LEARNER
) : UserContext(
    userId,
    role,
    null
), Serializable
