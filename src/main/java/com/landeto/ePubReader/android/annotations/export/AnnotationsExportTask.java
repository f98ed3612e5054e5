/*
 * Builds the export in two passes inside writePdf: it first makes a block for each annotation and
 * sorts the blocks onto pages by height, then draws each page with a shared footer that knows the
 * total page count. execute runs writePdf on a single background thread and posts the result to
 * the main thread, where share hands the file to a chooser through a FileProvider URI. The task
 * copies the annotation list when it is built, so later changes to the caller's list do not affect
 * the export.
 */
package com.landeto.ePubReader.android.annotations.export;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.example.readerlib.R;
import com.landeto.ePubReader.android.annotations.export.layoutcontainer.HighlightLayoutContainer;
import com.landeto.ePubReader.android.annotations.export.layoutcontainer.IconLayoutContainer;
import com.landeto.ePubReader.android.annotations.export.layoutcontainer.LayoutContainer;
import com.landeto.ePubReader.android.annotations.export.layoutcontainer.LayoutTypeSwitchMap;
import com.landeto.ePubReader.android.annotations.export.layoutcontainer.PageNumberLayoutContainer;
import com.landeto.ePubReader.android.models.AnnotationItem;
import com.landeto.ePubReader.android.models.Book;
import com.landeto.ePubReader.android.models.gson.AnnotationType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes a list of annotations to a PDF (one block per annotation, page numbers in the footer) in
 * the cache folder and offers it to the share sheet. The work runs off the main thread; the
 * callback is told on the main thread.
 */
public final class AnnotationsExportTask {

    /** Told on the main thread once the share sheet is offered, or the export failed. */
    public interface ExportCallback {
        void onExportFinished();

        void onExportFailed(Exception e);
    }

    /**
     * Must match a FileProvider authority whose paths include the cache subfolder below; otherwise
     * getUriForFile throws when share runs.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.landeto.readerShellApp.fileprovider";
    private static final String EXPORT_FOLDER = "annotationExports";
    /** Space between two annotation blocks. */
    private static final int BLOCK_GAP = 16;

    /**
     * Static and single-threaded, so exports from every task instance run one at a time, in the
     * order they were started.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Activity activity;
    private final Book book;
    private final AnnotationType annotationType;
    private final List<AnnotationItem> annotations;
    private final ExportCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AnnotationsExportTask(Activity activity, Book book, AnnotationType annotationType,
                                 List<AnnotationItem> annotations, ExportCallback callback) {
        this.activity = activity;
        this.book = book;
        this.annotationType = annotationType;
        // A null list becomes an empty one, which still gives a single page that holds only the
        // footer.
        this.annotations = annotations != null ? new ArrayList<>(annotations) : new ArrayList<AnnotationItem>();
        this.callback = callback;
    }

    /** Starts the export in the background. */
    public void execute() {
        EXECUTOR.execute(() -> {
            try {
                File pdf = writePdf();
                // share and the success callback run together on the main thread, outside the try,
                // so an exception from share is not reported through onExportFailed.
                mainHandler.post(() -> {
                    share(pdf);
                    callback.onExportFinished();
                });
            } catch (Exception e) {
                // Any exception from writePdf, including runtime ones, ends up here instead of
                // being thrown on the background thread.
                mainHandler.post(() -> callback.onExportFailed(e));
            }
        });
    }

    /** Title of the export, from the kind of annotations listed. */
    private String exportTitle() {
        // The case numbers are entries of the switch map table looked up by the enum's ordinal,
        // not the ordinals themselves; a value missing from the table falls to the default branch.
        switch (AnnotationTypeSwitchMap.$SwitchMap$com$landeto$ePubReader$android$models$gson$AnnotationType[annotationType.ordinal()]) {
            case 1:
                return activity.getString(R.string.notes);
            case 2:
                return activity.getString(R.string.highlights);
            default:
                return activity.getString(R.string.placemarks);
        }
    }

    /**
     * The block of one annotation: a notes export shows the quoted text and the note, the others
     * the annotation's icon and its text.
     */
    private LayoutContainer containerFor(ExportItemContext itemContext) {
        // This table is separate from the one in exportTitle, so its case numbers need not line up
        // with the ones there.
        switch (LayoutTypeSwitchMap.$SwitchMap$com$landeto$ePubReader$android$models$gson$AnnotationType[annotationType.ordinal()]) {
            case 2:
                return new HighlightLayoutContainer(itemContext);
            default:
                return new IconLayoutContainer(itemContext);
        }
    }

    File writePdf() throws IOException {
        ExportPaints paints = new ExportPaints();
        ExportPageLayout page = ExportPageLayout.letter();
        List<LayoutContainer> blocks = new ArrayList<>();
        for (AnnotationItem item : annotations) {
            blocks.add(containerFor(new ExportItemContext(activity, item, paints, page, book)));
        }

        String bookTitle = book.getBookTitle() != null ? book.getBookTitle() : "";
        PageNumberLayoutContainer footer = new PageNumberLayoutContainer(
                exportTitle() + (bookTitle.isEmpty() ? "" : " - " + bookTitle), paints, page.contentWidth);
        // The content area loses both margins and the footer's height. With a 20-point footer,
        // that is 792 - 72 - 20 = 700 points.
        int usableHeight = page.pageHeight - 2 * page.margin - footer.getHeight();

        // Blocks are placed on pages first, so that every footer knows the page count.
        List<List<LayoutContainer>> pages = new ArrayList<>();
        List<LayoutContainer> current = new ArrayList<>();
        int used = 0;
        for (LayoutContainer block : blocks) {
            // The gap is counted after every block, including the last one on a page.
            int height = block.getHeight() + BLOCK_GAP;
            // With 700 usable points and 300-point blocks, each takes 316, so two fit (632) and
            // the third (948) starts a new page. A block taller than the page still goes alone on
            // a page because current is empty, and it is never split.
            if (!current.isEmpty() && used + height > usableHeight) {
                pages.add(current);
                current = new ArrayList<>();
                used = 0;
            }
            current.add(block);
            used += height;
        }
        // Always runs, so the list has at least one page even when there are no blocks.
        pages.add(current);

        PdfDocument document = new PdfDocument();
        try {
            for (int index = 0; index < pages.size(); index++) {
                PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(page.pageWidth, page.pageHeight, index + 1).create();
                PdfDocument.Page pdfPage = document.startPage(info);
                Canvas canvas = pdfPage.getCanvas();
                canvas.save();
                canvas.translate(page.margin, page.margin);
                for (LayoutContainer block : pages.get(index)) {
                    // Save and restore around each block keep its own transforms from shifting the
                    // blocks after it; only the explicit translate moves down.
                    canvas.save();
                    block.draw2(canvas);
                    canvas.restore();
                    canvas.translate(0f, block.getHeight() + BLOCK_GAP);
                }
                // Restoring here drops the margin and block offsets, so the footer is placed from
                // the page origin.
                canvas.restore();
                canvas.save();
                canvas.translate(page.margin, page.pageHeight - page.margin - footer.getHeight());
                // One footer object serves every page, so its index (zero-based) and count must be
                // set before each draw.
                footer.pageIndex = index;
                footer.pageCount = pages.size();
                footer.draw2(canvas);
                canvas.restore();
                document.finishPage(pdfPage);
            }
            File folder = new File(activity.getCacheDir(), EXPORT_FOLDER);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            // Characters other than letters, digits, underscore and hyphen become underscores ("My
            // Notes" gives My_Notes.pdf). Exports of the same kind reuse one name, so each one
            // replaces the previous file.
            File file = new File(folder, exportTitle().replaceAll("[^A-Za-z0-9_-]", "_") + ".pdf");
            try (OutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
            return file;
        } finally {
            // Runs on success and on failure, so the document is always released, even when
            // writing fails.
            document.close();
        }
    }

    private void share(File pdf) {
        Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, pdf);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, exportTitle())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, exportTitle()));
    }
}
