package com.landeto.probedecklib.fragment;

import com.landeto.probedecklib.core.Confidence;
import com.landeto.probedecklib.model.probe.Probe;

/**
 * Told what the learner does in the probe pager: each probe shown, each response submitted, and
 * the finish after the last probe.
 */
public interface ProbeListener {
    /**
     * A probe's question card is now the one shown.
     */
    void onNextProbeShown(Probe probe);

    /**
     * The learner submitted a response to probe. The listener answers through callback with the
     * probe that follows.
     *
     * @param responseTime milliseconds from the probe being shown to the response
     */
    void responseSubmitted(Object response, Probe probe, Confidence confidence, boolean isCorrect,
                           long responseTime, ResponseCallback callback);

    /**
     * The learner pressed next on the result card of the last probe.
     */
    void onFinishedPressed();
}
