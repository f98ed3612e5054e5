package com.landeto.epubreader.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Coroutines that belong to the app rather than to one screen (such as fetching a publish's video
 * URLs over the Flutter channel). They run on the main thread, where the channel is used, and one
 * failing does not cancel the others.
 */
object AppCoroutineScope {
    val applicationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}
