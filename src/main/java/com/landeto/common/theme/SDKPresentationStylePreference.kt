/*
 * Holds one shared light, dark or system presentation choice and applies it to AppCompat UI in two
 * ways: apply sets an activity's local night mode, and createStyledContext builds a themed context
 * whose configuration forces the night bits. Both read currentStyle when called, so it must be set
 * first; reset returns it to following the system.
 */
package com.landeto.common.theme

import android.content.Context
import android.content.res.Configuration

import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.ContextThemeWrapper

object SDKPresentationStylePreference {
    /**
     * Any value other than MODE_LIGHT or MODE_DARK is treated as following the system by both
     * apply and createStyledContext.
     */
    var currentStyle = MODE_SYSTEM

    const val MODE_LIGHT = 0
    const val MODE_DARK = 1
    const val MODE_SYSTEM = 2

    @JvmStatic
    fun isLightModeEnforced() = currentStyle == MODE_LIGHT

    @JvmStatic
    fun reset() {
        currentStyle = MODE_SYSTEM
    }

    @JvmStatic
    fun apply(activity: AppCompatActivity) {
        when (currentStyle) {
            MODE_LIGHT -> activity.delegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            MODE_DARK -> activity.delegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else -> activity.delegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    @JvmStatic
    fun createStyledContext(context: Context, @StyleRes styleResource: Int? = null): Context {
        // With no style resource given, the wrapper reuses the context's current theme.
        val themeWrapper = styleResource?.let { ContextThemeWrapper(context, it) }
            ?: ContextThemeWrapper(context, context.theme)
        val configuration = Configuration(context.resources.configuration).apply {
            val currentUiMode = uiMode
            // Clears only the night bits of uiMode and ORs in the forced value, so the other
            // uiMode bits are kept; in system mode the existing night bits are put back unchanged.
            uiMode = (currentUiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                    when (currentStyle) {
                        MODE_LIGHT -> Configuration.UI_MODE_NIGHT_NO
                        MODE_DARK -> Configuration.UI_MODE_NIGHT_YES
                        else -> currentUiMode and Configuration.UI_MODE_NIGHT_MASK
                    }
        }
        themeWrapper.applyOverrideConfiguration(configuration)
        return themeWrapper
    }
}
