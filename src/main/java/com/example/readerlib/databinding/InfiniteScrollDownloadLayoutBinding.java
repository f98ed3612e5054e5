/*
 * Keeps direct references to the three child views of the page shown for a chapter that is not
 * downloaded yet, so callers look each one up only once. The constructor is private, so bind is
 * the only way in.
 */
package com.example.readerlib.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.readerlib.R;

/**
 * The views of infinite_scroll_download_layout.xml (a page whose chapter is not downloaded yet),
 * by field.
 */
public final class InfiniteScrollDownloadLayoutBinding {
    private final LinearLayout rootView;
    public final TextView chapterTitleLabel;
    public final TextView progressTitle;
    public final Button downloadButton;

    private InfiniteScrollDownloadLayoutBinding(LinearLayout rootView, TextView chapterTitleLabel,
                                                TextView progressTitle, Button downloadButton) {
        this.rootView = rootView;
        this.chapterTitleLabel = chapterTitleLabel;
        this.progressTitle = progressTitle;
        this.downloadButton = downloadButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * findViewById returns null for an id absent from the tree, so that field ends up null instead
     * of bind failing. A root that is not a LinearLayout throws ClassCastException.
     */
    public static InfiniteScrollDownloadLayoutBinding bind(View root) {
        return new InfiniteScrollDownloadLayoutBinding(
                (LinearLayout) root,
                root.findViewById(R.id.chapterTitleLabel),
                root.findViewById(R.id.progressTitle),
                root.findViewById(R.id.downloadButton));
    }
}
