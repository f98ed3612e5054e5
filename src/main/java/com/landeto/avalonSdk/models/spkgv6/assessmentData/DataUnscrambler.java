/*
 * Picks a payload decoder by version string: only "1" maps to DataUnscramblerV1, and any other
 * version yields null. Callers check isValidData before calling unscrambleData.
 */
package com.landeto.avalonSdk.models.spkgv6.assessmentData;

public abstract class DataUnscrambler {

    protected final String rawData;

    protected DataUnscrambler(String rawData) {
        this.rawData = rawData;
    }

    public static DataUnscrambler create(String version, String rawData) {
        DataUnscrambler dataUnscrambler = null;
        if (version.equalsIgnoreCase(DataUnscramblerV1.VERSION_STRING)) {
            dataUnscrambler = new DataUnscramblerV1(rawData);
        }
        return dataUnscrambler;
    }

    public abstract boolean isValidData();

    public abstract String unscrambleData();

}
