/*
 * Handles clicks on one confidence button of a ProbeCard. When the card allows it, the handler
 * disables the button container and drops clicks that come within a second of the last accepted
 * one. It then clears accessibility focus from the container and its Button children, stops the
 * card's media player, stores the chosen Confidence on the deck and calls postConfidenceClicked.
 */
package com.landeto.probedecklib.control.probe;

import android.os.SystemClock;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.landeto.probedecklib.core.Confidence;

public final class ConfidenceClickListener implements View.OnClickListener {
    public final ProbeCard card;
    /**
     * uptimeMillis of the last accepted click; 0 means no click has been accepted yet.
     */
    public long lastClickTime = 0;
    public final Confidence confidence;

    public ConfidenceClickListener(ProbeCard probeCard, Confidence confidence) {
        this.card = probeCard;
        this.confidence = confidence;
    }

    @Override
    public final void onClick(View v) {
        if (!card.isConfidenceClickAllowed()) {
            return;
        }
        // The container is disabled before the time check, so it stays disabled even when the
        // click is then dropped.
        ProbeCard.getConfidenceButtonContainer(card).setEnabled(false);
        long clickTime = SystemClock.uptimeMillis();
        // Ignore repeated clicks within one second
        if (lastClickTime == 0 || clickTime - lastClickTime > 1000) {
            // lastClickTime moves only on accepted clicks: after one accepted at 5000 ms, a click
            // at 5800 is dropped (800 is not over 1000), and one at 6100 is accepted (1100).
            lastClickTime = clickTime;
            if (ProbeCard.getConfidenceButtonContainer(card) != null) {
                ProbeCard.getConfidenceButtonContainer(card).performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                for (int i = 0; i < ProbeCard.getConfidenceButtonContainer(card).getChildCount(); i++) {
                    View child = ProbeCard.getConfidenceButtonContainer(card).getChildAt(i);
                    if (child instanceof Button) {
                        child.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
                    }
                }
            }
            ProbeCard.getMediaPlayer(card).stop();
            // The confidence is stored on the deck before postConfidenceClicked runs; on a fill-in
            // question card, that call starts reading the inputs.
            card.deck.setConfidence(confidence);
            card.postConfidenceClicked();
        }
    }
}
