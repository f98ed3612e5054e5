package com.landeto.avalonSdk.util;


import com.landeto.avalonSdk.R;
import com.landeto.avalonSdk.models.events.enums.AvalonConfidence;
import com.landeto.probedecklib.core.Confidence;

import kotlin.Triple;

/**
 * Use this class to convert the confidence level specified in the ProbeRenderingLib.Confidence into AvalonConfidence values
 */
public abstract class ConfidenceMapper {

    public static final Triple<Integer, String, AvalonConfidence> confidenceHigh =
            new Triple<>(R.string.confidence_high_av, "2", AvalonConfidence.CONFIDENT);
    public static final Triple<Integer, String, AvalonConfidence> confidenceLow =
            new Triple<>(R.string.confidence_low_av, "1", AvalonConfidence.UNSURE);
    public static final Triple<Integer, String, AvalonConfidence> confidenceNone =
            new Triple<>(R.string.confidence_none_av, "0", AvalonConfidence.NOT_CONFIDENT);

    /**
     * Compares getValue() case-insensitively with each constant's second value, high first, then low,
     * then none. The first match returns that constant's third value. No match
     * throws IllegalArgumentException, and a null getValue() throws NullPointerException.
     */
    public static AvalonConfidence toAvalonConfidence(Confidence confidence){
        if(confidence.getValue().equalsIgnoreCase(confidenceHigh.getSecond())){
            return confidenceHigh.getThird();
        }

        if(confidence.getValue().equalsIgnoreCase(confidenceLow.getSecond())){
            return confidenceLow.getThird();
        }

        if(confidence.getValue().equalsIgnoreCase(confidenceNone.getSecond())){
            return confidenceNone.getThird();
        }

        throw new IllegalArgumentException("Illegal value of ProbeRenderingLib.Confidence");
    }
}
