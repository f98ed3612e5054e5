/*
 * Holds typed references to one scrolling-reader page's views, each found once by id in bind,
 * including a nested binding for the download layout.
 */
package com.example.readerlib.databinding;

import android.view.View;
import android.widget.FrameLayout;

import com.example.readerlib.R;
import com.prinoLix.view.EPubView;

/** The views of fragment_infinite_scroll.xml (one page of the scrolling reader), by field. */
public final class InfiniteScrollBinding {
    private final FrameLayout rootView;
    public final View topPeekAView;
    public final EPubView ePubView;
    public final View bottomPeekAView;
    public final InfiniteScrollDownloadLayoutBinding downloadLayout;

    private InfiniteScrollBinding(FrameLayout rootView, View topPeekAView, EPubView ePubView, View bottomPeekAView,
                                  InfiniteScrollDownloadLayoutBinding downloadLayout) {
        this.rootView = rootView;
        this.topPeekAView = topPeekAView;
        this.ePubView = ePubView;
        this.bottomPeekAView = bottomPeekAView;
        this.downloadLayout = downloadLayout;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * With no inflate method here, the caller inflates the layout and passes its root, which the
     * cast requires to be a FrameLayout; the download layout is found here and handed to its own
     * binding's bind, which binds that layout's children.
     */
    public static InfiniteScrollBinding bind(View root) {
        return new InfiniteScrollBinding(
                (FrameLayout) root,
                root.findViewById(R.id.topPeekAView),
                root.findViewById(R.id.ePubView),
                root.findViewById(R.id.bottomPeekAView),
                InfiniteScrollDownloadLayoutBinding.bind(root.findViewById(R.id.downloadLayout)));
    }
}
