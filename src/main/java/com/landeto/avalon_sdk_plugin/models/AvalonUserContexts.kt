package com.landeto.avalon_sdk_plugin.models

import com.landeto.avalonSdk.util.AvalonUserContext
import com.landeto.epubreader.models.User

/** The assignment session's view of the user the Flutter app launched it for. */
fun User.toAvalonUserContext(): AvalonUserContext = AvalonUserContext(userId, userRole)
