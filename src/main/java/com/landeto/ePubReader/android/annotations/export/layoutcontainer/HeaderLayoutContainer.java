package com.landeto.ePubReader.android.annotations.export.layoutcontainer;

import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.compose.ui.text.android.k;
import androidx.work.impl.A;

import com.google.android.gms.dynamite.i;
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

    public HeaderLayoutContainer(k metrics) {
        i layoutScope = (i) metrics.Y;
        // The date is placed so it ends at width f. For example, f = 600 puts the date at x = 500,
        // filling 500 to 600.
        this.dateOffset = layoutScope.f - 100;
        AnnotationItem annotationItem = (AnnotationItem) metrics.s;
        String title = annotationItem.getChapterTitle((Book) metrics.Z);
        A reflowPaints = (A) metrics.X;
        this.titleLayout = LayoutContainer.createLayout(title, (TextPaint) reflowPaints.A, layoutScope.f);
        // getDateInstance(3) is DateFormat.SHORT, formatted in the default locale.
        String formattedDate = DateFormat.getDateInstance(3).format(new Date(annotationItem.getAnnotation().getModifiedDate().getTime()));
        this.dateLayout = LayoutContainer.createLayout(formattedDate, (TextPaint) reflowPaints.Y, 100);
    }
}
