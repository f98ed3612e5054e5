/*
 * Draws a page footer: a fixed status label aligned to the opposite edge and a centred page
 * counter, both starting at the top of the block. pageIndex and pageCount are mutable and must be
 * set before each draw2 call. The reported height is a constant 34 pixels.
 */
package com.landeto.ePubReader.android.annotations.export.layoutcontainer;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.landeto.ePubReader.android.annotations.export.ExportPaints;

public final class PageNumberLayoutContainer extends LayoutContainer {
    public final ExportPaints paints;
    public int pageCount;
    public int pageIndex;
    public final int width;
    public final StaticLayout label;

    public PageNumberLayoutContainer(String pageStatus, ExportPaints paints, int width) {
        this.width = width;
        this.paints = paints;
        TextPaint metadataTextPaint = paints.metadataPaint;
        this.label = new StaticLayout(pageStatus, metadataTextPaint, width, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
    }

    @Override
    public final void draw2(Canvas canvas) {
        // pageIndex is zero-based. For example, index 2 with a count of 5 shows "3 of 5". A new
        // layout is built on every draw because the numbers change from page to page.
        String string = (this.pageIndex + 1) + " of " + this.pageCount;
        ExportPaints paints = this.paints;
        new StaticLayout(string, paints.pageNumberPaint, this.width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false).draw(canvas);
        this.label.draw(canvas);
    }

    @Override
    public final int getHeight() {
        // A fixed height, whatever the text measures.
        return (int) 34.0f;
    }
}
