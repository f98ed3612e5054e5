package com.landeto.probedecklib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landeto.avalonSdk.probeConsumption.ProbeConsumptionDelegate;
import com.landeto.probedecklib.R;
import com.landeto.probedecklib.adapter.ProbePagerAdapter;
import com.landeto.probedecklib.control.probe.ProbeCardCallback;
import com.landeto.probedecklib.control.probe.ProbeCardDeck;
import com.landeto.probedecklib.control.probe.util.PopulateCardData;
import com.landeto.probedecklib.model.probe.Probe;
import com.landeto.probedecklib.utils.FragmentLauncher;

import java.util.Arrays;

/**
 * One page of the probe pager: the card deck (question card, then result card) of one probe.
 */
public final class ProbeCardStackFragment extends Fragment implements ProbeCardCallback, FragmentLauncher {
    private static final String ARG_POSITION = "position";

    /**
     * The pager this page belongs to: it holds the answered state, the next probe and the
     * listener.
     */
    public ProbePagerFragment pagerFragment;
    /**
     * The same pager, reached for its adapter and the consumption delegate the adapter holds.
     */
    public ProbePagerFragment pagerHost;
    public ProbeCardDeck probeCardDeck;
    public Probe probe;

    public static ProbeCardStackFragment newInstance(int position) {
        ProbeCardStackFragment fragment = new ProbeCardStackFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public int position() {
        return requireArguments().getInt(ARG_POSITION);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_card_stack, container, false);
        probeCardDeck = new ProbeCardDeck(requireContext());
        probeCardDeck.setCallbackListener(this);
        probeCardDeck.setFragmentLauncher(this);
        root.addView(probeCardDeck, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The deck's and cards' layout animations stay inside the deck, as the pager requires of
        // its pages while it scrolls to the next one.
        probeCardDeck.getLayoutTransition().setAnimateParentHierarchy(false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagerFragment = (ProbePagerFragment) getParentFragment();
        pagerHost = pagerFragment;
        // The first page shows the pager's first probe; later pages get theirs when the learner
        // presses next.
        if (position() == 0 && pagerFragment.firstProbe != null) {
            probe = pagerFragment.firstProbe;
            probeCardDeck.addProbe(cardData(probe));
            pagerFragment.probeShownTime = System.currentTimeMillis();
            pagerFragment.probeListener.onNextProbeShown(probe);
        }
    }

    /**
     * The card data for probe, with the confidences, label and rendering config of the pager's
     * consumption delegate.
     */
    public PopulateCardData cardData(Probe probe) {
        ProbePagerAdapter adapter = pagerHost.adapter;
        return new PopulateCardData(probe,
                Arrays.asList(adapter.consumptionDelegate.cardDataItems),
                adapter.consumptionDelegate.cardDataKey,
                ProbeConsumptionDelegate.cardDataHelper);
    }

    /**
     * Cards show their fragments (a zoomed image) through the hosting activity when it can show
     * them.
     */
    @Override
    public void launchFragment(Fragment fragment) {
        if (getActivity() instanceof FragmentLauncher) {
            ((FragmentLauncher) getActivity()).launchFragment(fragment);
        }
    }
}
