package com.landeto.ePubReader.android.toc.adapters;

import android.view.View;

import com.landeto.ePubReader.android.models.TocNode;
import com.landeto.ePubReader.android.toc.events.TocEmptyEvent;
import com.landeto.ePubReader.android.toc.events.TocItemClickedEvent;
import com.landeto.ePubReader.android.utils.BusProvider;

/**
 * A table-of-contents entry row. kind 0 (the only one the adapter makes) reports the entry the
 * learner picked; the screen showing the contents opens its location.
 */
public final class TocClickListener implements View.OnClickListener {

    public final int groupPosition;
    public final TocExpandableAdapter adapter;
    public final TocNode tocNode;
    public final int kind;

    public TocClickListener(int groupPosition, TocExpandableAdapter adapter, TocNode tocNode, int kind) {
        this.groupPosition = groupPosition;
        this.adapter = adapter;
        this.tocNode = tocNode;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        BusProvider.post(new TocItemClickedEvent(tocNode, groupPosition));
        // The fixed-layout renderer shows its pages again on this signal.
        BusProvider.post(new TocEmptyEvent());
    }
}
