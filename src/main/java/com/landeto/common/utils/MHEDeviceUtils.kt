/*
 * Reads device facts: maker and model, the secure Android ID, network connectivity, real screen
 * size in pixels, action bar and navigation bar heights, and whether it is a ChromeOS device. The
 * screen-size helpers feed isTablet, which in turn chooses which system dimension getNavBarHeight
 * reads.
 */
package com.landeto.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import android.view.ViewConfiguration

import kotlin.math.min

class MHEDeviceUtils {
    companion object {
        @JvmStatic
        fun getDeviceName(): String {
            return Build.MANUFACTURER + " " + Build.MODEL
        }

        @SuppressLint("HardwareIds")
        @JvmStatic
        fun getDeviceIdentifier(context: Context): String {
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        @SuppressLint("MissingPermission")
        @JvmStatic
        fun isConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val netInfo = connectivityManager?.activeNetworkInfo
            // A missing connectivity service or no active network yields false.
            return netInfo != null && netInfo.isConnected
        }

        @JvmStatic
        fun getFullScreenWidth(activity: Activity): Int =
            Point().also {
                // getRealSize includes system decorations such as the navigation bar, not just the
                // app window.
                activity.windowManager.defaultDisplay.getRealSize(it)
            }.x


        @JvmStatic
        fun getFullScreenHeight(activity: Activity): Int =
                Point().also {
                    activity.windowManager.defaultDisplay.getRealSize(it)
                }.y

        /**
         * Converts the shorter side to dp with the system density; e.g. 1200 px at density 2.0 is
         * 600 dp, which counts as a tablet.
         */
        @JvmStatic
        fun isTablet(activity: Activity): Boolean =
                min(getFullScreenWidth(activity), getFullScreenHeight(activity)) / Resources.getSystem().displayMetrics.density >= 600


        @JvmStatic
        fun getActionBarHeight(activity: Activity): Int =
                TypedValue().let {
                    // Returns 0 when the theme does not define actionBarSize.
                    if (activity.theme.resolveAttribute(android.R.attr.actionBarSize, it, true)) {
                        TypedValue.complexToDimensionPixelSize(it.data, activity.resources.displayMetrics)
                    } else 0
                }


        /**
         * Any device without a hardware menu key is treated as having an on-screen navigation bar.
         */
        @JvmStatic
        fun hasNavBar(context: Context): Boolean = !ViewConfiguration.get(context).hasPermanentMenuKey()


        @JvmStatic
        fun getNavBarHeight(activity: Activity): Int {
            val resources = activity.resources
            if (hasNavBar(activity)) {
                val orientation = resources.configuration.orientation

                // Phones in landscape read navigation_bar_width, while tablets in landscape read
                // navigation_bar_height_landscape.
                val resourceId = if (isTablet(activity)) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        resources.getIdentifier("navigation_bar_height", "dimen", "android")
                    } else {
                        resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android")
                    }
                } else {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        resources.getIdentifier("navigation_bar_height", "dimen", "android")
                    } else {
                        resources.getIdentifier("navigation_bar_width", "dimen", "android")
                    }
                }

                // getIdentifier returns 0 when the framework dimension does not exist, so the
                // height falls back to 0.
                return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
            }

            return 0
        }

        @JvmStatic
        fun isChromebook(context: Context): Boolean {
            // A ChromeOS device is recognised either by a model name containing "chromebook"
            // or by the ARC device-management system feature
            return Build.MODEL.lowercase().contains("chromebook") ||
                    context.packageManager.hasSystemFeature("org.chromium.arc.device_management")
        }
    }
}
