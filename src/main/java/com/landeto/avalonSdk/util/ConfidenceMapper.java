package com.landeto.avalonSdk.util;

import androidx.compose.runtime.snapshots.w;

import com.landeto.avalonSdk.R;
import com.landeto.avalonSdk.models.events.enums.AvalonConfidence;
import com.landeto.probedecklib.core.Confidence;

/**
 * Use this class to convert the confidence level specified in the ProbeRenderingLib.Confidence into AvalonConfidence values
 */
public abstract class ConfidenceMapper {

    public static final w confidenceHigh =
            new w(R.string.confidence_high_av, "2", AvalonConfidence.CONFIDENT);
    public static final w confidenceLow =
            new w(R.string.confidence_low_av, "1", AvalonConfidence.UNSURE);
    public static final w confidenceNone =
            new w(R.string.confidence_none_av, "0", AvalonConfidence.NOT_CONFIDENT);

    /**
     * Compares getValue() case-insensitively with each constant's c field, high first, then low,
     * then none. The first match returns that constant's d_3 cast to AvalonConfidence. No match
     * throws IllegalArgumentException, and a null getValue() throws NullPointerException.
     */
    public static AvalonConfidence toAvalonConfidence(Confidence confidence){
        if(confidence.getValue().equalsIgnoreCase((String) confidenceHigh.c)){
            return (AvalonConfidence) confidenceHigh.d_3;
        }

        if(confidence.getValue().equalsIgnoreCase((String) confidenceLow.c)){
            return (AvalonConfidence) confidenceLow.d_3;
        }

        if(confidence.getValue().equalsIgnoreCase((String) confidenceNone.c)){
            return (AvalonConfidence) confidenceNone.d_3;
        }

        throw new IllegalArgumentException("Illegal value of ProbeRenderingLib.Confidence");
    }
}
