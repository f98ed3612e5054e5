package com.landeto.ePubReader.android.annotations.export;

import android.content.Context;

import com.landeto.ePubReader.android.models.AnnotationItem;
import com.landeto.ePubReader.android.models.Book;

/** What laying out one exported annotation needs: the item, its book, the paints and the page. */
public final class ExportItemContext {
    public final Context context;
    public final AnnotationItem annotationItem;
    public final ExportPaints paints;
    public final ExportPageLayout pageLayout;
    public final Book book;

    public ExportItemContext(Context context, AnnotationItem annotationItem, ExportPaints paints, ExportPageLayout pageLayout, Book book) {
        this.context = context;
        this.annotationItem = annotationItem;
        this.paints = paints;
        this.pageLayout = pageLayout;
        this.book = book;
    }
}
