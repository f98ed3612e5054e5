package com.landeto.probedecklib.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored by the system after its activity was recreated: the delegate did not survive,
        // and the probe screen adds a fresh deck, so this one leaves.
        if (consumptionDelegate == null) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (consumptionDelegate == null) {
            return;
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected ProbePagerAdapter createAdapter() {
        return new ProbePagerAdapter(this, consumptionDelegate);
    }
}
