/*
 * On each animation frame, moves a ConstraintLayout guideline by linearly interpolating its
 * guidePercent between a fixed start and end fraction.
 */
package com.landeto.avalonSdk.controls;

import android.animation.ValueAnimator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

public final class GuidelineAnimationListener implements ValueAnimator.AnimatorUpdateListener {
   public final Guideline guideline;
   public final float startValue;
   public final float endValue;

   public GuidelineAnimationListener(Guideline guideline, float startValue, float endValue) {
      this.guideline = guideline;
      this.startValue = startValue;
      this.endValue = endValue;
   }

   @Override
   public final void onAnimationUpdate(ValueAnimator animation) {
      ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
      // Uses the animated fraction, so the animator's interpolator shapes the motion. For example,
      // start 0.2, end 0.6 and fraction 0.5 give 0.2 + 0.4 * 0.5 = 0.4.
      lp.guidePercent = startValue + ((endValue - startValue) * animation.getAnimatedFraction());
      // Setting the params back makes the layout apply the changed percent.
      guideline.setLayoutParams(lp);
   }
}
