/*
 * Animates a card's top margin from 0 toward targetHeight as the animation runs. It writes the
 * margin back through the given layout params only while the value stays on the allowed side of
 * limitTop.
 */
package com.landeto.probedecklib.control.probe;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public final class TopMarginAnimation extends Animation {

    public final int targetHeight;
    public final boolean expanding;
    public final int limitTop;
    public final FrameLayout.LayoutParams layoutParams;
    public final ProbeCard card;

    public TopMarginAnimation(int targetHeight, boolean expanding, int limitTop, FrameLayout.LayoutParams layoutParams, ProbeCard card) {
        this.targetHeight = targetHeight;
        this.expanding = expanding;
        this.limitTop = limitTop;
        this.layoutParams = layoutParams;
        this.card = card;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: with targetHeight 400, time 0.5 gives 200, which is applied when expanding with
        // limitTop 300. At time 0.8 the value is 320, so that frame is skipped and the last
        // applied margin stays.
        int newMarginTop = (int) ((float) targetHeight * interpolatedTime);
        // Frames at time 0 are skipped, so the margin is never set back to 0 at the start.
        if (interpolatedTime > 0.0F && (expanding && newMarginTop < limitTop || !expanding && newMarginTop > limitTop)) {
            layoutParams.setMargins(layoutParams.leftMargin, newMarginTop, layoutParams.rightMargin, layoutParams.bottomMargin);
            card.setLayoutParams(layoutParams);
        }
    }
}
