package com.landeto.ePubReader.android.annotations.export;

/** Size of an export page (PDF points) and of its content area inside the margins. */
public final class ExportPageLayout {
    public final int pageWidth;
    public final int pageHeight;
    public final int margin;
    /** Width the annotation blocks wrap at. */
    public final int contentWidth;

    public ExportPageLayout(int pageWidth, int pageHeight, int margin) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.margin = margin;
        this.contentWidth = pageWidth - 2 * margin;
    }

    /** US Letter, 612 x 792 points, with 36-point margins. */
    public static ExportPageLayout letter() {
        return new ExportPageLayout(612, 792, 36);
    }
}
