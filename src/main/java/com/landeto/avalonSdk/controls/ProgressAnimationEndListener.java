/*
 * Holds the three counts given when an animated progress update starts, and writes them into the
 * bar's start, middle and end labels once the animation ends. The numbers therefore change only
 * after the bar and guidelines reach their new positions.
 */
package com.landeto.avalonSdk.controls;

import android.animation.Animator;

public final class ProgressAnimationEndListener extends AnimationListenerBase {
   public final HorizontalProgressBar progressBar;
   public final int completedCount;
   public final int startedCount;
   public final int unstartedCount;

   public ProgressAnimationEndListener(HorizontalProgressBar progressBar, int completedCount,
                                       int startedCount, int unstartedCount) {
      this.progressBar = progressBar;
      this.completedCount = completedCount;
      this.startedCount = startedCount;
      this.unstartedCount = unstartedCount;
   }

   /**
    * Only the end callback is handled here; the other callbacks are left to AnimationListenerBase.
    */
   @Override
   public final void onAnimationEnd(Animator animation) {
      progressBar.start_label.setText(String.valueOf(completedCount));
      progressBar.middle_label.setText(String.valueOf(startedCount));
      progressBar.end_label.setText(String.valueOf(unstartedCount));
   }
}
