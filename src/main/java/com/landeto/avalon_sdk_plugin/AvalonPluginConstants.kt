/*
 * Supplies the SDK's host environment from a nullable activity: the files directory and exit
 * intent throw without it, strings fall back to empty, and cheats stay off.
 */
package com.landeto.avalon_sdk_plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.landeto.avalonSdk.util.HostEnvironment
import java.io.File

class AvalonPluginConstants(private val activity: Activity?): HostEnvironment() {

    override fun getFilesDir(): File {
        return activity?.filesDir ?: throw IllegalStateException("activity should not be null")
    }

    override fun getIntentForExitAssignment(context: Context): Intent {
        return Intent(
            context,
            activity?.javaClass ?: throw IllegalStateException("activity should not be null")
        ).apply {
            // These flags return to the existing host activity and close the screens above it.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
    }

    override fun shouldShowCheats(): Boolean {
        return false
    }

    fun getString(stringResId: Int): String {
        return activity?.getString(stringResId) ?: ""
    }
}
