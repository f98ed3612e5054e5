/*
 * A Runnable bound to one fragment and one list position. kind 0 calls focusItemAt, and any other
 * kind calls announceItemDeleted, each with the stored position.
 */
package com.landeto.ePubReader.android.annotations.viewControllers;

public final class SwipeToDeleteRunnable implements Runnable {

    public final int kind;
    public final AnnotationListFragment fragment;
    public final int position;

    /**
     * The constructor takes kind last, unlike the field order.
     */
    public SwipeToDeleteRunnable(AnnotationListFragment fragment, int position, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                AnnotationListFragment.focusItemAt(this.fragment, this.position);
                return;
            default:
                AnnotationListFragment.announceItemDeleted(this.fragment, this.position);
                return;
        }
    }
}
