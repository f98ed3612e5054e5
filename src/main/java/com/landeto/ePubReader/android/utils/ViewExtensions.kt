/*
 * View helpers for visibility and accessibility. Each accessibility helper installs a new delegate
 * through ViewCompat, and a view holds only one delegate. So on a single view, only the last of
 * setAccessibilityAction, setAccessibilityHint and setAccessibilityRole to be called takes effect.
 */
package com.landeto.ePubReader.android.utils

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

internal fun View.gone() {
    this.visibility = View.GONE
}

internal fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * Adds a labelled action on top of the node info the platform already builds. With the default id,
 * the label applies to the standard click action.
 */
internal fun View.setAccessibilityAction(actionLabel: String, actionId: Int = AccessibilityNodeInfo.ACTION_CLICK) {
    ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(
            host: View, info: AccessibilityNodeInfoCompat
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.addAction(
                AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                    actionId,
                    actionLabel
                )
            )

        }
    })
}

/*Hint which describes the execution or result of an action applies to a view*/
internal fun View.setAccessibilityHint(hintText: String) {
    ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(
            host: View, info: AccessibilityNodeInfoCompat
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            // The hint is written to the underlying platform node info, which the compat wrapper
            // holds.
            info.unwrap().hintText = hintText
        }
    })
}

internal fun View.setAccessibilityRole(roleClass: Class<*>, contentDescription: String? = null) {
    ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(
            host: View, info: AccessibilityNodeInfoCompat
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            // Accessibility services describe the view's role from this class name. For example,
            // passing Button::class.java makes the view read as a button.
            info.setClassName(roleClass.name)
            // When no new description is given, the view's existing description is written back
            // unchanged.
            info.setContentDescription(contentDescription ?: info.unwrap().contentDescription)
        }
    })
}

internal fun ImageView.setDrawable(drawableResId: Int) {
    this.setImageDrawable(context.getDrawable(drawableResId))
}

/**
 * Any state other than VISIBLE, including GONE, becomes VISIBLE.
 */
internal fun View.toggleVisibleInvisible() {
    if (this.visibility == View.VISIBLE) {
        invisible()
    } else {
        visible()
    }
}

internal fun View.visible() {
    this.visibility = View.VISIBLE
}

/**
 * Inside the when, visible() calls the extension function, since the Boolean parameter of the same
 * name cannot be called.
 */
internal fun View.visibleOrGone(visible: Boolean) =
    when (visible) {
        true -> visible()
        false -> gone()
    }

internal fun View.visibleOrInvisible(visible: Boolean) =
    when (visible) {
        true -> visible()
        false -> invisible()
    }
