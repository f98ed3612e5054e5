/*
 * An ArrayList of ProbeCards that also keeps a current and a visible index for its deck, with
 * out-of-range lookups answered by -1 or null rather than by exceptions.
 */
package com.landeto.probedecklib.control.probe;

import java.util.ArrayList;

public final class ProbeCardList extends ArrayList<ProbeCard> {
    public int currentIndex = 0;
    public int visibleIndex = 2;
    public final ProbeCardDeck deck;

    public ProbeCardList(ProbeCardDeck deck) {
        this.deck = deck;
    }

    public final int nextIndex() {
        // On the last card, or on an empty list where size() - 1 is -1, this returns -1.
        return this.currentIndex < this.size() - 1 ? this.currentIndex + 1 : -1;
    }

    public final ProbeCard getCard(int index) {
       return index >= 0 && index < this.size() ? this.get(index) : null;
    }

}
