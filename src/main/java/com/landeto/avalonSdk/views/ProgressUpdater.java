package com.landeto.avalonSdk.views;

/**
 * This is a Runnable that can update the Probe's progress bar.
 */
public final class ProgressUpdater implements Runnable {

    /** This should be the ProbeActivity to be updated. */
    public final ProbeActivity activity;

    /** This should be a number in the range: [0.0 - 1.0] */
    public final double percent;

    public ProgressUpdater(ProbeActivity activity, double percent) {
        this.activity = activity;
        this.percent = percent;
    }

    @Override
    public void run() {
        // Converts the fraction to a whole percent, rounding half up: 0.375 becomes 38. Values
        // outside [0, 1] are not clamped.
        activity.progressBar.setProgressPercent((int) Math.round(percent * 100.));
    }
}
