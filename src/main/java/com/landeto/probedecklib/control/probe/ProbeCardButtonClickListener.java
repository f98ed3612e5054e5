/*
 * Routes the card's buttons by the action code fixed at construction: 0 moves to the next probe, 1
 * cancels a challenge, 2 runs the post-challenge step, and any other value submits a challenge.
 * The next-probe path first stops the card's media player. It then works through the pager
 * fragment reached from the deck's callback listener: either it reports that the set is finished,
 * or it loads the pending next probe into the following page's deck and scrolls the pager there.
 * The shown time recorded at the end is what ProbeCardDeck.submitResponse subtracts to get the
 * response time.
 */
package com.landeto.probedecklib.control.probe;

import android.view.View;

import com.landeto.avalonSdk.probeConsumption.ProbeConsumptionDelegate;
import com.landeto.probedecklib.adapter.ProbePagerAdapter;
import com.landeto.probedecklib.control.probe.util.PopulateCardData;
import com.landeto.probedecklib.core.ProbeRenderingConfig;
import com.landeto.probedecklib.fragment.ProbeCardStackFragment;
import com.landeto.probedecklib.fragment.ProbePagerFragment;
import com.landeto.probedecklib.model.probe.Probe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles the card's next and challenge buttons.
 */
public final class ProbeCardButtonClickListener implements View.OnClickListener {

    public final ProbeCard card;
    public final int action;

    public ProbeCardButtonClickListener(ProbeCard card, int action) {
        this.action = action;
        this.card = card;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            // Placing default before the cases is legal in Java; it still matches only codes other
            // than 0, 1 and 2.
            default:
                // The button is disabled only while the synchronous card call runs, then enabled
                // again.
                v.setEnabled(false);
                card.challengeSubmitClicked();
                v.setEnabled(true);
                break;
            case 1:
                v.setEnabled(false);
                card.challengeCancelClicked();
                v.setEnabled(true);
                break;
            case 2:
                v.setEnabled(false);
                card.postChallengeClicked();
                v.setEnabled(true);
                break;
            // next probe
            case 0: {
                // Unlike the other branches, this one does not re-enable the button.
                v.setEnabled(false);
                ProbeCard.getMediaPlayer(card).stop();
                ProbeCardCallback callbackListener = card.deck.callbackListener;
                // Without a callback listener, the player is stopped and nothing else happens.
                if (callbackListener != null) {
                    ProbePagerFragment pagerFragment = ((ProbeCardStackFragment) callbackListener).pagerFragment;
                    pagerFragment.answered = false;
                    // With no next probe, the listener is told that finish was pressed instead of
                    // the pager moving on.
                    if (pagerFragment.nextProbe == null) {
                        pagerFragment.probeListener.onFinishedPressed();
                    } else {
                        // Example: on page 2 the target is page 3. The fragment for that index
                        // comes from the adapter's fragments list and is null-checked before use.
                        int nextItem = pagerFragment.viewPager.getCurrentItem() + 1;
                        ProbeCardStackFragment fragment = (ProbeCardStackFragment) ((ProbePagerAdapter) pagerFragment.viewPager.getAdapter()).fragments
                                .get(nextItem);
                        if (fragment != null) {
                            Probe probe = fragment.probe = pagerFragment.nextProbe;
                            ProbeCardDeck deck = fragment.probeCardDeck;
                            List list = Arrays.asList(((ProbePagerAdapter) fragment.pagerHost.adapter).consumptionDelegate.cardDataItems);
                            // The card data items are copied into a new ArrayList, so the deck
                            // gets its own list rather than a view over the delegate's array.
                            ArrayList items = new ArrayList<>(list);
                            ProbeConsumptionDelegate delegate = ((ProbePagerAdapter) fragment.pagerHost.adapter).consumptionDelegate;
                            String cardDataKey = delegate.cardDataKey;
                            ProbeRenderingConfig cardDataHelper = ProbeConsumptionDelegate.cardDataHelper;
                            deck.addProbe(new PopulateCardData(probe, items, cardDataKey, cardDataHelper));
                            pagerFragment.probeListener.onNextProbeShown(pagerFragment.nextProbe);
                        }
                        // The pager moves with smooth scrolling even when no fragment was found at
                        // nextItem.
                        pagerFragment.viewPager.setCurrentItem(nextItem, true);
                        pagerFragment.probeShownTime = System.currentTimeMillis();
                    }
                }
                break;
            }
        }
    }
}
