/*
 * One InsetApplier whose kind selects how window insets become view padding. Kinds 0 and 1 call
 * NotesEditActivity helpers, kind 2 sets the padding inline, kinds 3 to 5 call RendererActivity
 * helpers, and every other value falls to applyInsetPadding.
 */
package com.landeto.ePubReader.android.annotations.viewControllers;

import android.view.View;

import androidx.core.graphics.Insets;

import com.landeto.ePubReader.android.search.viewControllers.SearchActivity;
import com.landeto.ePubReader.android.viewRenderer.utils.InsetApplier;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity;

public final class WindowInsetApplier implements InsetApplier {

    public final int kind;

    public WindowInsetApplier(int i) {
        this.kind = i;
    }

    @Override
    public final void applyInset(View view, Insets insets) {
        switch (this.kind) {
            case 0:
                NotesEditActivity.setTopInsetPadding(view, insets);
                break;
            case 1:
                NotesEditActivity.setBottomInsetPadding(view, insets);
                break;
            case 2:
                int i = SearchActivity.NO_FLAGS;
                // setPadding replaces all four sides, so the top takes the inset and any left,
                // right or bottom padding the view had becomes 0.
                view.setPadding(0, insets.top, 0, 0);
                break;
            case 3:
                RendererActivity.applyTopInsetPadding(view, insets);
                break;
            case 4:
                RendererActivity.applyTopBottomInsetPadding(view, insets);
                break;
            case 5:
                RendererActivity.applyBottomInsetPadding(view, insets);
                break;
            default:
                RendererActivity.applyInsetPadding(view, insets);
                break;
        }
    }
}
