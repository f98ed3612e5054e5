/*
 * A single Function0 that dispatches on index to one of three AnnotationListItemKt helpers, all
 * sharing the same MutableState.
 */
package com.landeto.ePubReader.android.annotations.presentation.composables;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class AnnotationListItemAction implements Function0 {

    public final int index;

    public final MutableState state;

    public AnnotationListItemAction(MutableState state, int i) {
        this.index = i;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                // Case 0 returns Unit after toggling. Case 1 returns the helper's own result, and
                // any other index returns hasTextOverflow.
                AnnotationListItemKt.toggleExpanded(this.state);
                return kotlin.Unit.INSTANCE;
            case 1:
                return AnnotationListItemKt.toggleExpandedAndConsume(this.state);
            default:
                return AnnotationListItemKt.hasTextOverflow(this.state);
        }
    }
}
