package com.landeto.probedecklib.fragment;

import com.landeto.probedecklib.control.probe.ProbeCardResult;
import com.landeto.probedecklib.control.probe.ProbeCardSwipeCallback;
import com.landeto.probedecklib.model.probe.Probe;

/**
 * How the receiver of a submitted response answers the pager: the probe that follows, and what
 * the result card now shown may do.
 */
public final class ResponseCallback {
    public final ProbePagerFragment pagerFragment;
    public final ProbeCardSwipeCallback swipeCallback;

    public ResponseCallback(ProbePagerFragment pagerFragment, ProbeCardSwipeCallback swipeCallback) {
        this.pagerFragment = pagerFragment;
        this.swipeCallback = swipeCallback;
    }

    /**
     * The probe to show after this one, or null when the answered probe was the last. A next
     * probe gets its page in the pager, so next moves to it.
     */
    public void onNextProbe(Probe nextProbe) {
        pagerFragment.nextProbe = nextProbe;
        if (nextProbe != null) {
            pagerFragment.adapter.addPage();
        }
    }

    /**
     * Which swipes the result card allows: back to the question, or on.
     */
    public void setSwipeAllowed(boolean prev, boolean next) {
        swipeCallback.setSwipeAllowed(prev, next);
    }

    /**
     * Whether the result card's next button may be used yet.
     */
    public void setProgressEnabled(boolean enabled) {
        ((ProbeCardResult) swipeCallback.card).setProgressEnabled(enabled);
    }
}
