package com.landeto.ePubReader.android.annotations.presentation.composables;

import androidx.compose.runtime.d0;

import kotlin.jvm.functions.Function0;

/**
 * The index picks which AnnotationListItemKt function runs on state. Any value other than 0 or 1
 * runs hasTextOverflow.
 */
public final class AnnotationListItemAction implements Function0 {

    public final int index;

    public final d0 state;

    public AnnotationListItemAction(d0 state, int i) {
        this.index = i;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return AnnotationListItemKt.toggleExpanded(this.state);
            case 1:
                return AnnotationListItemKt.toggleExpandedAndConsume(this.state);
            default:
                return AnnotationListItemKt.hasTextOverflow(this.state);
        }
    }
}
