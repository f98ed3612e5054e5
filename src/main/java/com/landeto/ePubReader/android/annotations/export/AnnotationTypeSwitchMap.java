/*
 * Gives each AnnotationType ordinal a case number for switch statements: NOTE is 1, HIGHLIGHT 2
 * and PLACEMARK 3, and any other constant keeps 0.
 */
package com.landeto.ePubReader.android.annotations.export;

import com.landeto.ePubReader.android.models.gson.AnnotationType;

public abstract class AnnotationTypeSwitchMap {

    // Maps each AnnotationType ordinal to its switch case number
    public static final int[] $SwitchMap$com$landeto$ePubReader$android$models$gson$AnnotationType = new int[AnnotationType.values().length];

    static {
        // Each assignment is guarded on its own, so if a constant is missing at run time its slot
        // stays 0 while the rest are still filled.
        try {
            $SwitchMap$com$landeto$ePubReader$android$models$gson$AnnotationType[AnnotationType.NOTE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$landeto$ePubReader$android$models$gson$AnnotationType[AnnotationType.HIGHLIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$landeto$ePubReader$android$models$gson$AnnotationType[AnnotationType.PLACEMARK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
