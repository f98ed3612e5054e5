/*
 * Gives each AnnotationType ordinal a case number for the layout switch: HIGHLIGHT is 1, NOTE 2
 * and PLACEMARK 3. This order differs from the export map, so case numbers from one map do not
 * carry over to the other.
 */
package com.landeto.ePubReader.android.annotations.export.layoutcontainer;

import com.landeto.ePubReader.android.models.gson.AnnotationType;

public abstract class LayoutTypeSwitchMap {

    // Maps each AnnotationType ordinal to its switch case number
    public static final int[] $SwitchMap$com$landeto$ePubReader$android$models$gson$AnnotationType = new int[AnnotationType.values().length];

    static {
        // Each assignment is guarded on its own, so a constant missing at run time leaves its slot
        // at 0.
        try {
            $SwitchMap$com$landeto$ePubReader$android$models$gson$AnnotationType[AnnotationType.HIGHLIGHT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$landeto$ePubReader$android$models$gson$AnnotationType[AnnotationType.NOTE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$landeto$ePubReader$android$models$gson$AnnotationType[AnnotationType.PLACEMARK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
