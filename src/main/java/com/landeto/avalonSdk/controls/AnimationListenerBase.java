package com.landeto.avalonSdk.controls;

import android.animation.Animator;

/**
 * An Animator listener whose callbacks do nothing, so a subclass overrides only the events it
 * needs (the controls here react to the end of an animation).
 */
public abstract class AnimationListenerBase implements Animator.AnimatorListener {

   @Override
   public void onAnimationStart(Animator animation) {
   }

   @Override
   public void onAnimationEnd(Animator animation) {
   }

   @Override
   public void onAnimationCancel(Animator animation) {
   }

   @Override
   public void onAnimationRepeat(Animator animation) {
   }
}
