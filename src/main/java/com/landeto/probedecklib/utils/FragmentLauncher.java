package com.landeto.probedecklib.utils;

import androidx.fragment.app.Fragment;

/**
 * Shows a fragment a probe card opens (an image zoomed, for instance) over the probe deck.
 */
public interface FragmentLauncher {
    void launchFragment(Fragment fragment);
}
