package com.landeto.probedecklib.adapter;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.landeto.avalonSdk.probeConsumption.ProbeConsumptionDelegate;
import com.landeto.probedecklib.fragment.ProbeCardStackFragment;

/**
 * The pages of the probe pager, one card stack per probe. It starts with the first probe's page
 * and grows by one page each time a next probe is known.
 */
public final class ProbePagerAdapter extends FragmentStateAdapter {
    /**
     * The page fragments made so far, by position.
     */
    public final SparseArray<Fragment> fragments = new SparseArray<>();
    public final ProbeConsumptionDelegate consumptionDelegate;
    private int pageCount = 1;

    public ProbePagerAdapter(@NonNull Fragment pagerFragment, ProbeConsumptionDelegate consumptionDelegate) {
        super(pagerFragment);
        this.consumptionDelegate = consumptionDelegate;
    }

    /**
     * Adds the page of the next probe after the last one.
     */
    public void addPage() {
        pageCount++;
        notifyItemInserted(pageCount - 1);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        ProbeCardStackFragment fragment = ProbeCardStackFragment.newInstance(position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }
}
