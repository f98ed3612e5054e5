/*
 * A Function2 that takes a Composer and an Integer and uses kind to pick one of three preview
 * helpers. value is passed first, then the composer and the integer argument.
 */
package com.landeto.ePubReader.android.annotations.presentation.composables;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class AnnotationListItemComposable implements Function2 {

    public final int kind;
    public final int value;

    /**
     * The arguments come in swapped: the first is stored as value and the second as kind.
     */
    public AnnotationListItemComposable(int i, int i2) {
        this.kind = i2;
        this.value = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The second argument must be an Integer and the first a Composer, or a ClassCastException
        // is thrown.
        int intValue = ((Integer) obj2).intValue();
        Composer composer = (Composer) obj;
        switch (this.kind) {
            case 0:
                return AnnotationListItemKt.invokeNoIconPreview(this.value, composer, intValue);
            case 1:
                return AnnotationListItemKt.invokeAnnotationListItemPreview(this.value, composer, intValue);
            default:
                return AnnotationListItemKt.invokeDetachedPreview(this.value, composer, intValue);
        }
    }
}
