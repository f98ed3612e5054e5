package com.landeto.avalonSdk.internal

import com.landeto.avalonSdk.bookLoader.SmartBookLoader
import com.landeto.avalonSdk.util.AvalonUserContext

/**
 * What a session of the SDK starts from (AvalonCore.setup): the learner, and the loader that made
 * the assignment's book (null for a bookless assignment). Built by AvalonCoreFactory.
 */
class AvalonCoreData internal constructor(
    val userContext: AvalonUserContext,
    val bookLoader: SmartBookLoader?,
)
