package com.landeto.ePubReader.android.annotations.export.layoutcontainer;

import android.text.StaticLayout;
import android.text.TextPaint;

import com.landeto.ePubReader.android.annotations.export.ExportItemContext;
import com.landeto.ePubReader.android.annotations.export.ExportPaints;

import com.landeto.ePubReader.android.annotations.export.ExportPageLayout;
import com.landeto.ePubReader.android.models.AnnotationItem;
import com.landeto.ePubReader.android.models.Book;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shared header of an exported annotation: the chapter title, plus the modified date in a box 100
 * px wide at the right edge.
 */
public abstract class HeaderLayoutContainer extends LayoutContainer {
    public final StaticLayout dateLayout;
    public final int dateOffset;
    public final StaticLayout titleLayout;

    public HeaderLayoutContainer(ExportItemContext metrics) {
        ExportPageLayout layoutScope = metrics.pageLayout;
        // The date is placed so it ends at the content width. For example, a width of 600 puts the date at x = 500,
        // filling 500 to 600.
        this.dateOffset = layoutScope.contentWidth - 100;
        AnnotationItem annotationItem = metrics.annotationItem;
        String title = annotationItem.getChapterTitle(metrics.book);
        ExportPaints reflowPaints = metrics.paints;
        // A location outside the book has no chapter title; the title line is then left empty.
        this.titleLayout = LayoutContainer.createLayout(title != null ? title : "", reflowPaints.titlePaint, layoutScope.contentWidth);
        // getDateInstance(3) is DateFormat.SHORT, formatted in the default locale.
        String formattedDate = DateFormat.getDateInstance(3).format(new Date(annotationItem.getAnnotation().getModifiedDate().getTime()));
        this.dateLayout = LayoutContainer.createLayout(formattedDate, reflowPaints.datePaint, 100);
    }
}
