package com.landeto.probedecklib.core;

/**
 * How the host wants probe cards drawn.
 */
public interface ProbeRenderingConfig {
    /**
     * Whether cards mark the right answers (for testing content).
     */
    boolean shouldEnableCheats();

    /**
     * Whether debuggable builds show each probe's id on its card.
     */
    boolean shouldShowProbeId();

    /**
     * Whether a multiple-choice card can be submitted only once an answer is chosen.
     */
    boolean requireAnswerInMultipleChoice();
}
