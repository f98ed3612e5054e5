/*
 * Holds one ProbeCard and calls setEnabled(true) on it from onAnimationEnd, while the start and
 * repeat callbacks do nothing, so the card keeps whatever enabled state it had until the animation
 * finishes.
 */
package com.landeto.probedecklib.control.probe;

import android.view.animation.Animation;

/**
 * Animation listener that re-enables the card once the animation has ended.
 */
public final class AnimationEnableListener implements Animation.AnimationListener {
    public final ProbeCard card;

    public AnimationEnableListener(ProbeCard card) {
        this.card = card;
    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        card.setEnabled(true);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }
}
