/*
 * Lays out one highlight annotation for export. The title and date come from
 * HeaderLayoutContainer; the quoted text and the note are added below them at the content width.
 * draw2 stacks these blocks with fixed gaps, and getHeight adds up the same gaps so the two stay
 * in step.
 */
package com.landeto.ePubReader.android.annotations.export.layoutcontainer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.landeto.ePubReader.android.annotations.export.ExportItemContext;
import com.landeto.ePubReader.android.annotations.export.ExportPaints;

import com.example.readerlib.R;
import com.landeto.ePubReader.android.annotations.export.ExportPageLayout;
import com.landeto.ePubReader.android.models.AnnotationItem;

public final class HighlightLayoutContainer extends HeaderLayoutContainer {
    public final int color;
    public final StaticLayout highlightLayout;
    public final StaticLayout noteLayout;

    public HighlightLayoutContainer(ExportItemContext metrics) {
        super(metrics);
        AnnotationItem annotationItem = metrics.annotationItem;
        String text = annotationItem.getAnnotation().getText();
        ExportPaints paints = metrics.paints;
        TextPaint quoteTextPaint = paints.quotePaint;
        int contentWidth = metrics.pageLayout.contentWidth;
        this.highlightLayout = LayoutContainer.createLayout(text, quoteTextPaint, contentWidth);
        this.noteLayout = LayoutContainer.createLayout(annotationItem.getAnnotation().getNote(), paints.notePaint, contentWidth);
        Context context = metrics.context;
        // Resolved against the current theme once, at construction, and used to fill the box
        // behind the title.
        this.color = context.getResources().getColor(R.color.reader_medium_grey, context.getTheme());
    }

    @Override
    public final void draw2(Canvas canvas) {
        // An 8 pixel top margin; getHeight counts it.
        canvas.translate(0.0f, 8.0f);
        Paint boxPaint = new Paint();
        boxPaint.setColor(this.color);
        Layout layout = this.titleLayout;
        // The grey box matches the title layout exactly, using the layout's full width rather than
        // the width of the text.
        canvas.drawRect(new Rect(0, 0, layout.getWidth(), layout.getHeight()), boxPaint);
        layout.draw(canvas);
        // save and restore keep the date's sideways shift from moving the highlight and note that
        // follow.
        canvas.save();
        canvas.translate(this.dateOffset, 0.0f);
        this.dateLayout.draw(canvas);
        canvas.restore();
        canvas.save();
        // A 10 pixel gap below the title, and another below the highlight, so each block starts
        // where the one before it ends.
        canvas.translate(0.0f, layout.getHeight() + 10);
        Layout layout2 = this.highlightLayout;
        layout2.draw(canvas);
        canvas.translate(0.0f, layout2.getHeight() + 10);
        this.noteLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public final int getHeight() {
        // The sum is 8 top margin plus two 10 pixel gaps, as in draw2. For example, a title of 20,
        // a highlight of 40 and a note of 30 give 30 + 40 + 20 + 28 = 118.
        return this.noteLayout.getHeight() + this.highlightLayout.getHeight() + this.titleLayout.getHeight() + 8 + 10 + 10;
    }
}
