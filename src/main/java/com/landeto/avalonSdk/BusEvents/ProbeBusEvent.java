package com.landeto.avalonSdk.BusEvents;

import com.landeto.probedecklib.model.probe.Probe;

/**
 * Event carrying a Probe and a detail string, both fixed at construction.
 */
public final class ProbeBusEvent {
    public final String detail;
    public final Probe probe;

    public ProbeBusEvent(Probe probe, String str) {
        this.probe = probe;
        this.detail = str;
    }
}
