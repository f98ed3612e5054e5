package com.landeto.avalonSdk.models.spkgv6.assessmentData;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

public final class DataUnscramblerV1 extends DataUnscrambler {

    public static final String VERSION_STRING = "1";

    private static final String TAG = DataUnscramblerV1.class.getSimpleName();

    // The data is handled in chunks of this array's length. Each character of a scrambled chunk
    // is moved back to the position given at its index.
    // For example, the chunk "DAGEHBICF" unscrambles to "ABCDEFGHI".
    private static final int[] SCRAMBLED_POSITIONS = {3,0,6,4,7,1,8,2,5};

    protected DataUnscramblerV1(String rawData) {
        super(rawData);
    }

    @Override
    public boolean isValidData() {
        // Requires non-empty data whose length is a whole number of chunks. For example, 18
        // characters is 2 chunks and is accepted; 20 is rejected.
        return !TextUtils.isEmpty(rawData)
                && rawData.length() % SCRAMBLED_POSITIONS.length == 0;
    }

    @Override
    public String unscrambleData() {
        StringBuilder unscrambled = new StringBuilder(rawData);
        char[] originalChunk = new char[SCRAMBLED_POSITIONS.length];
        for (int i = 0; i < rawData.length() / SCRAMBLED_POSITIONS.length; i++) {
            final int chunkStart = i * SCRAMBLED_POSITIONS.length;
            // Copy the array that is going to be shuffled back into its right order
            for (int j = 0; j < SCRAMBLED_POSITIONS.length; j++) {
                // The chunk is copied first because the in-place writes below would otherwise
                // overwrite characters not yet read.
                originalChunk[j] = unscrambled.charAt(chunkStart + j);
            }
            // Shuffle the string back into its original order
            for (int j = 0; j < SCRAMBLED_POSITIONS.length; j++) {
                unscrambled.setCharAt(chunkStart + SCRAMBLED_POSITIONS[j], originalChunk[j]);
            }
        }

        // Surrounding whitespace is trimmed before Base64 decoding.
        final String unsecuredDataStr = unscrambled.toString().trim();
        final byte[] unscrambledData;
        try {
            unscrambledData = Base64.decode(unsecuredDataStr, Base64.DEFAULT);
        }catch (IllegalArgumentException e) {
            Log.e(TAG, "Illegal character in base64 sequence in hidata. Exception:\n" + e.toString());
            // Malformed Base64 returns null instead of throwing.
            return null;
        }
        // Bytes are decoded with the platform default charset.
        return new String(unscrambledData);
    }
}
