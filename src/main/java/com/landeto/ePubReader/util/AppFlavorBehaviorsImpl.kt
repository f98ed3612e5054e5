package com.landeto.epubreader.util

import com.landeto.ePubReader.android.appFlavorCustomBehaviors.AppFlavorCustomBehaviors
import com.landeto.ePubReader.android.appFlavorCustomBehaviors.AppFlavorCustomBehaviorsSet
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket

/**
 * The Flutter app's flavor behaviors, installed by its plugins when they attach to the engine.
 * The app runs one flavor, so every flavor asked for gets the same behaviors.
 */
class AppFlavorBehaviorsImpl : AppFlavorCustomBehaviorsSet() {

    private val behaviors = object : AppFlavorCustomBehaviors {
        /**
         * A port that is free on the loopback address now, so a book's web server does not clash
         * with another server on the device; [DEFAULT_PORT] when none can be had.
         */
        override fun createWebServerPortNumber(): Int = try {
            ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        } catch (e: IOException) {
            DEFAULT_PORT
        }
    }

    override fun behaviorsFor(appFlavor: String?): AppFlavorCustomBehaviors = behaviors

    companion object {
        private const val DEFAULT_PORT = 8180
    }
}
