package com.landeto.ePubReader.android.annotations.export;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;

/** The text paints of an annotations export page, one per kind of text. */
public final class ExportPaints {
    /** Chapter title of each annotation. */
    public final TextPaint titlePaint;
    /** Modified date beside the title. */
    public final TextPaint datePaint;
    /** The quoted book text of a note. */
    public final TextPaint quotePaint;
    /** The note text, and the body of highlights and placemarks. */
    public final TextPaint notePaint;
    /** The status label in the page footer. */
    public final TextPaint metadataPaint;
    /** The "n of m" page number in the footer. */
    public final TextPaint pageNumberPaint;

    public ExportPaints() {
        titlePaint = paint(12f, Color.BLACK, Typeface.BOLD);
        datePaint = paint(9f, Color.DKGRAY, Typeface.NORMAL);
        quotePaint = paint(11f, Color.DKGRAY, Typeface.ITALIC);
        notePaint = paint(11f, Color.BLACK, Typeface.NORMAL);
        metadataPaint = paint(9f, Color.GRAY, Typeface.NORMAL);
        pageNumberPaint = paint(9f, Color.GRAY, Typeface.NORMAL);
    }

    private static TextPaint paint(float size, int color, int style) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTypeface(Typeface.defaultFromStyle(style));
        return paint;
    }
}
