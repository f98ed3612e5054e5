package com.landeto.probedecklib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.landeto.probedecklib.R;
import com.landeto.probedecklib.adapter.ProbePagerAdapter;
import com.landeto.probedecklib.model.probe.Probe;

/**
 * Pages through probes one at a time: each page is a card stack (question and result) for one
 * probe. The learner moves on with the result card's next button, never by swiping the pager.
 */
public abstract class ProbePagerFragment extends Fragment {
    public ViewPager2 viewPager;
    public ProbePagerAdapter adapter;
    public ProbeListener probeListener;
    /**
     * The probe shown on the first page.
     */
    public Probe firstProbe;
    /**
     * The probe after the one shown, once the response to that one is processed; null after the
     * last probe.
     */
    public Probe nextProbe;
    /**
     * Whether the probe shown has been answered, so its result card is the one in view.
     */
    public boolean answered = false;
    /**
     * When the probe shown came into view (System.currentTimeMillis()).
     */
    public long probeShownTime;

    /**
     * The adapter that makes this pager's pages.
     */
    protected abstract ProbePagerAdapter createAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_probe_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.probe_pager);
        viewPager.setUserInputEnabled(false);
        // The page after the one shown is made ahead, so next can load its probe at once.
        viewPager.setOffscreenPageLimit(1);
        adapter = createAdapter();
        viewPager.setAdapter(adapter);
        probeShownTime = System.currentTimeMillis();
    }

    /**
     * Whether the last probe has been answered.
     */
    public boolean isDone() {
        return answered && nextProbe == null;
    }
}
