/*
 * Presents the tray header to accessibility services as a button with the tray-header label, and
 * names its click action collapse or expand. The expanded flag is fixed at construction, so the
 * tray installs a new delegate whenever its state changes; a reused delegate would announce the
 * old action.
 */
package com.landeto.avalonSdk.controls.learningresource;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.landeto.avalonSdk.R;

public final class TrayHeaderAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final View headerView;

    public final boolean expanded;


    public TrayHeaderAccessibilityDelegate(View headerView, boolean expanded) {
        super();

        this.headerView = headerView;
        this.expanded = expanded;
    }

    @Override
	public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // Keeps the default node info, then overrides the class name, description and click
        // action.
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(Button.class.getName());
        info.setContentDescription(headerView.getContext().getString(R.string.lr_tray_header));

        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK, expanded
                ? headerView.getContext().getString(R.string.lr_tray_concept_resources_collapse)
                : headerView.getContext().getString(R.string.lr_tray_concept_resources_expand)));
    }
}
