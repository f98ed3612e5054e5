/*
 * A Function0 bound to one fragment. kind 0 returns the result of resolveRendererPresenter, and
 * any other kind returns the result of lookupAccessibilityManager, each called as a static helper
 * with the fragment.
 */
package com.landeto.ePubReader.android.annotations.viewControllers;

import kotlin.jvm.functions.Function0;

public final class AnnotationListFragmentAction implements Function0 {

    public final int kind;
    public final AnnotationListFragment fragment;

    public AnnotationListFragmentAction(AnnotationListFragment annotationListFragment, int i) {
        this.kind = i;
        this.fragment = annotationListFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AnnotationListFragment.resolveRendererPresenter(this.fragment);
            default:
                return AnnotationListFragment.lookupAccessibilityManager(this.fragment);
        }
    }
}
