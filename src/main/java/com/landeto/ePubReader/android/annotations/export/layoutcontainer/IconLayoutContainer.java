/*
 * Lays out one note or placemark style entry for export: a rendered icon beside the chapter title,
 * the date on the same row, and the annotation text below it. draw2 places each part in its own
 * save and restore block, and getHeight repeats the same spacing.
 */
package com.landeto.ePubReader.android.annotations.export.layoutcontainer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.landeto.ePubReader.android.annotations.export.ExportItemContext;
import com.landeto.ePubReader.android.annotations.export.ExportPaints;

import com.landeto.ePubReader.android.annotations.export.ExportPageLayout;
import com.landeto.ePubReader.android.models.AnnotationItem;
import com.landeto.ePubReader.android.utils.AnnotationIconRenderer;

public final class IconLayoutContainer extends HeaderLayoutContainer {
    public final StaticLayout bodyLayout;
    public final Bitmap icon;

    public IconLayoutContainer(ExportItemContext metrics) {
        super(metrics);
        ExportPaints paints = metrics.paints;
        AnnotationItem annotationItem = metrics.annotationItem;
        // The icon is rendered 24 pixels square; draw2 shifts the title 28 pixels to leave room
        // for it.
        Bitmap bitmap = AnnotationIconRenderer.renderIcon(annotationItem, metrics.context, (int) 24.0f);
        this.icon = bitmap;
        // Newlines become spaces, so the text wraps as one paragraph.
        StaticLayout staticLayout = LayoutContainer.createLayout(annotationItem.getAnnotation().getText().replace("\n", " "), paints.notePaint, metrics.pageLayout.contentWidth);
        this.bodyLayout = staticLayout;
    }

    @Override
    public final void draw2(Canvas canvas) {
        canvas.save();
        canvas.translate(0.0f, 8.0f);
        Paint paint = new Paint();
        canvas.drawBitmap(this.icon, 0.0f, 0.0f, paint);
        canvas.translate(28.0f, 0.0f);
        Layout layout = this.titleLayout;
        layout.draw(canvas);
        canvas.restore();
        canvas.save();
        // The date uses the same 8 pixel top margin as the icon row, at the offset the header
        // computed.
        canvas.translate(this.dateOffset, 8.0f);
        this.dateLayout.draw(canvas);
        canvas.restore();
        canvas.save();
        // The header row is at least 18 pixels tall even when the title is shorter, followed by
        // the 8 pixel margin and a 10 pixel gap.
        canvas.translate(0.0f, Math.max(layout.getHeight(), 18) + 8 + 10);
        this.bodyLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public final int getHeight() {
        int titleHeight = Math.max(this.titleLayout.getHeight(), 18);
        // The 18 covers the 8 top margin and the 10 gap. For example, a title of 14 is raised to
        // 18, so with a body of 30 the height is 18 + 30 + 18 = 66.
        return titleHeight + this.bodyLayout.getHeight() + 18;
    }
}
