package com.landeto.ePubReader.android.viewRenderer.utils

import android.app.Activity
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/** Applies window insets (of the registered types) to one view, usually as padding. */
fun interface InsetApplier {
    fun applyInset(view: View, insets: Insets)
}

/**
 * Draws a screen edge to edge (behind the system bars) and pads the views that must stay clear
 * of them: each registered view gets the insets of its type mask (WindowInsetsCompat.Type bits).
 */
interface EdgeToEdgeDelegate {
    fun registerInsetTarget(view: View, insetTypeMask: Int, applier: InsetApplier)

    /** Goes edge to edge and starts applying insets to the registered views, from root down. */
    fun setupEdgeToEdge(root: View)
}

class EdgeToEdgeDelegateImpl(private val activity: ComponentActivity) : EdgeToEdgeDelegate {

    private class Target(val view: View, val insetTypeMask: Int, val applier: InsetApplier)

    private val targets = mutableListOf<Target>()

    override fun registerInsetTarget(view: View, insetTypeMask: Int, applier: InsetApplier) {
        targets.add(Target(view, insetTypeMask, applier))
    }

    override fun setupEdgeToEdge(root: View) {
        activity.enableEdgeToEdge()
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, windowInsets ->
            targets.forEach { it.applier.applyInset(it.view, windowInsets.getInsets(it.insetTypeMask)) }
            windowInsets
        }
        ViewCompat.requestApplyInsets(root)
    }
}

/** Draws activity edge to edge and pads root clear of the system bars and display cutout. */
fun edgeToEdgeSystemBars(activity: Activity, root: View) {
    WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    ViewCompat.setOnApplyWindowInsetsListener(root) { view, windowInsets ->
        val bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        WindowInsetsCompat.CONSUMED
    }
    ViewCompat.requestApplyInsets(root)
}

/** Draws this activity edge to edge and pads root clear of the system bars and display cutout. */
@JvmName("edgeToEdgeSystemBarsOf")
fun Activity.edgeToEdgeSystemBars(root: View) = edgeToEdgeSystemBars(this, root)
