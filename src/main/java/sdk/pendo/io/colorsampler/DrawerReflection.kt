/*
 * Reads two private DrawerLayout fields by reflection, each method returning a fixed fallback when
 * its read fails.
 */
package sdk.pendo.io.colorsampler

import android.graphics.Color

import androidx.drawerlayout.widget.DrawerLayout

/**
 * Reads DrawerLayout scrim color and opacity using reflection.
 */
internal object DrawerReflection {

    fun getScrimColor(drawerLayout: DrawerLayout?): Int = try {
        val field = DrawerLayout::class.java.getDeclaredField("A")
        field.isAccessible = true
        // A null drawerLayout makes this instance-field read throw, which the catch turns into
        // Color.BLACK.
        field.getInt(drawerLayout)
    } catch (e: Exception) {
        Color.BLACK // fallback
    }

    fun getScrimOpacity(drawerLayout: DrawerLayout?): Float = try {
        val field = DrawerLayout::class.java.getDeclaredField("f0")
        field.isAccessible = true
        // A missing field "f0" or a null layout likewise yields 0.5f.
        field.getFloat(drawerLayout)
    } catch (e: Exception) {
        0.5f // fallback
    }
}
