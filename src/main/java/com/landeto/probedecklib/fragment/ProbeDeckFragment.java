package com.landeto.probedecklib.fragment;

import com.landeto.avalonSdk.probeConsumption.ProbeConsumptionDelegate;
import com.landeto.probedecklib.adapter.ProbePagerAdapter;

/**
 * The probe pager of an assignment: its probes come from the consumption delegate, which also
 * hears every response.
 */
public final class ProbeDeckFragment extends ProbePagerFragment {
    public ProbeConsumptionDelegate consumptionDelegate;

    public static ProbeDeckFragment newInstance(ProbeConsumptionDelegate consumptionDelegate) {
        ProbeDeckFragment fragment = new ProbeDeckFragment();
        fragment.consumptionDelegate = consumptionDelegate;
        fragment.probeListener = consumptionDelegate;
        fragment.firstProbe = consumptionDelegate.currentProbe;
        return fragment;
    }

    @Override
    protected ProbePagerAdapter createAdapter() {
        return new ProbePagerAdapter(this, consumptionDelegate);
    }
}
