package com.landeto.probedecklib.control.probe.util

import com.landeto.probedecklib.core.Confidence
import com.landeto.probedecklib.core.ProbeRenderingConfig
import com.landeto.probedecklib.model.probe.Probe

/**
 * What a probe card is built from: the probe, the confidence buttons it offers with their label,
 * and how the host wants cards drawn.
 */
class PopulateCardData(
    val probe: Probe<*>?,
    var confidences: List<Confidence>,
    val confidenceLabelText: String?,
    val probeRenderingConfig: ProbeRenderingConfig,
)
