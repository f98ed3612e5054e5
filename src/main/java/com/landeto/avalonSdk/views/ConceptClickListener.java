/*
 * Routes one click to one of two ConceptAdapter handlers, picked by the kind given at
 * construction: 0 goes to onShowMoreClicked, any other value to onItemClicked.
 */
package com.landeto.avalonSdk.views;

import android.view.View;

import androidx.recyclerview.widget.C0;

/**
 * Compact adapter for click events.
 */
public final class ConceptClickListener implements View.OnClickListener {

    public final ConceptNavFragment.ConceptAdapter adapter;
    public final C0 viewHolder;

    public final int kind;

    public ConceptClickListener(ConceptNavFragment.ConceptAdapter adapter, C0 viewHolder, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: ConceptNavFragment.ConceptAdapter.onShowMoreClicked(adapter, viewHolder, view); return;
            // Any non-zero kind casts viewHolder to ConceptViewHolder, so a holder of another type
            // throws ClassCastException.
            default: ConceptNavFragment.ConceptAdapter.ConceptViewHolder.onItemClicked(adapter, (ConceptNavFragment.ConceptAdapter.ConceptViewHolder)viewHolder, view);
        }
    }
}
