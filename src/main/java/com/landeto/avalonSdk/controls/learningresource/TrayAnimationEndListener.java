/*
 * Forwards the end of a tray's height animation to its TrayAnimationCallback, so the callback runs
 * only after the height animation has ended.
 */
package com.landeto.avalonSdk.controls.learningresource;

import android.animation.Animator;

import com.landeto.avalonSdk.controls.AnimationListenerBase;

public final class TrayAnimationEndListener extends AnimationListenerBase {
    public final TrayAnimationCallback callback;

    public TrayAnimationEndListener(TrayAnimationCallback callback) {
        super();

        this.callback = callback;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.callback.onAnimationFinished();
    }
}
