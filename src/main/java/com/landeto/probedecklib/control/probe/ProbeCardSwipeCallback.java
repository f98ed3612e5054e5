/*
 * Adapts the AfterScrollListener callbacks to the swipe flags of the deck that owns a card.
 * setSwipeAllowed writes both directions. resetSwipe clears both, so a swipe again needs the card
 * at its scroll limit or unable to scroll.
 */
package com.landeto.probedecklib.control.probe;

import com.landeto.probedecklib.control.AfterScrollListener;

/**
 * Updates which swipe directions the card's deck allows.
 */
public final class ProbeCardSwipeCallback implements AfterScrollListener {
    public final ProbeCard card;

    public ProbeCardSwipeCallback(ProbeCard card) {
        this.card = card;
    }

    @Override
    public void setSwipeAllowed(boolean prev, boolean next) {
        card.deck.prevSwipeAllowed = prev;
        card.deck.nextSwipeAllowed = next;
    }

    @Override
    public void resetSwipe() {
        card.deck.prevSwipeAllowed = card.deck.nextSwipeAllowed = false;
    }
}
