/*
 * Gives the click action that accessibility services announce for a view a localized label
 * describing it as closing the progress information.
 */
package com.landeto.avalonSdk.controls;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.landeto.avalonSdk.R;

public final class AccessibilityCloseDelegate extends AccessibilityDelegateCompat {
   public final Context context;

   public AccessibilityCloseDelegate(Context context) {
      this.context = context;
   }

   @Override
   public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
      // Calling super first fills in the default node info before the labelled action is added.
      super.onInitializeAccessibilityNodeInfo(host, info);
      String contentDescription = context.getString(R.string.accessibility_action_close_progress_information);
      // Reusing the standard ACTION_CLICK id labels the existing click instead of defining a
      // separate custom action.
      info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK, contentDescription));
   }
}
