package com.landeto.ePubReader.android.pageSpread.presenter;

import android.text.TextUtils;

import com.landeto.ePubReader.android.internal.NavigationResult;
import com.landeto.ePubReader.android.models.DataSourceContainer;
import com.landeto.ePubReader.android.models.TransactionState;
import com.landeto.ePubReader.android.pageSpread.models.PageSpreadSpineItemLandscape;
import com.landeto.ePubReader.android.pageSpread.models.PageSpreadSpineItemPortrait;
import com.landeto.ePubReader.android.pageSpread.models.PageSpreadViewPagerItem;
import com.landeto.ePubReader.android.pageSpread.utils.FixedPageTemplate;
import com.landeto.ePubReader.android.pageSpread.viewControllers.ChapterDownloadCallback;
import com.landeto.ePubReader.android.pageSpread.viewControllers.PageSpreadRendererFragment;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter;

import java.util.List;

/**
 * The state of one spread page and the work behind it: the spread's HTML and sizes, the search
 * window, and the chapter downloads of its page slots. The fragment fills the public fields in
 * onCreateView. Download progress reaches the fragment through each slot's ChapterDownloadCallback,
 * not the bus, so the fragment's unregistering of the presenter in onDestroyView finds nothing to do.
 */
public class PageSpreadPresenter {

    public final PageSpreadRendererFragment fragment;
    public final RendererPresenter rendererPresenter;

    /** The spread page's HTML, built from the fragment's template. */
    public String spreadHtml;
    /** The "?searchOccurrence=...&searchTerm=..." query for the window holding the search hit, or "". */
    public String searchQuery = "";
    /** 1 = left window, 2 = right window, 3 = no match, 4 = portrait window. */
    public int searchWindow = 3;
    /** Size of one page as its viewport declares it. */
    public int viewPortWidth;
    public int viewPortHeight;
    /** Width of the whole spread in the web view's viewport. */
    public double spreadWidth;
    /** True when no page of the spread can be shown, so the reader shows it in scroll mode. */
    public boolean fallbackToScrollMode;

    /** The chapters of page 1 (right), page 2 (left) and page 3 (portrait), once a download is set up. */
    public DataSourceContainer firstPageDataSource;
    public DataSourceContainer secondPageDataSource;
    public DataSourceContainer thirdPageDataSource;

    public PageSpreadPresenter(PageSpreadRendererFragment fragment, RendererPresenter rendererPresenter) {
        this.fragment = fragment;
        this.rendererPresenter = rendererPresenter;
    }

    /** The id of a page's frame, by which scripts and page events name it: its start CFI ref. */
    public static String getWindowId(PageSpreadSpineItemPortrait page) {
        return page == null ? null : String.valueOf(page.getPrimaryCfiRef());
    }

    /**
     * The location a spread is measured from: a portrait page's start, or the start of the left
     * page of a landscape spread (the right one when only it is downloaded). 0 for no item.
     */
    public static long getSpreadCfiRef(PageSpreadViewPagerItem item) {
        if (item instanceof PageSpreadSpineItemLandscape) {
            PageSpreadSpineItemLandscape landscape = (PageSpreadSpineItemLandscape) item;
            if (!landscape.leftPageIsDownloaded() && landscape.rightPageIsDownloaded()) {
                return landscape.getRightItem().getPrimaryCfiRef();
            }
            return landscape.getLeftItem().getPrimaryCfiRef();
        }
        if (item instanceof PageSpreadSpineItemPortrait) {
            return ((PageSpreadSpineItemPortrait) item).getPrimaryCfiRef();
        }
        return 0L;
    }

    /** A frame showing the page navigationResult leads to; the search query goes to the search window only. */
    public String buildFrameHtml(NavigationResult navigationResult, String windowId, boolean isSearchWindow) {
        String src = navigationResult.fullHref(rendererPresenter.webServerPortNumber());
        if (src == null) {
            src = "";
        }
        if (isSearchWindow && !TextUtils.isEmpty(searchQuery)) {
            src += src.contains("?") ? "&" + searchQuery.substring(1) : searchQuery;
        }
        return FixedPageTemplate.buildIFrame(windowId, viewPortWidth, viewPortHeight, src);
    }

    /** An empty frame of one page's size, standing in for a page whose chapter is not downloaded. */
    public String buildPlaceholderFrameHtml(String windowId) {
        return FixedPageTemplate.buildEmptyIFrame(windowId, viewPortWidth, viewPortHeight);
    }

    /**
     * Sets up the download of the chapter at chapterIndex for page pageIndex (1 = right, 2 = left,
     * 3 = portrait): callback follows it, and the page's controls show whether it is running. The
     * download itself starts from the page's start control (TrayScrollClickListener).
     */
    public void downloadChapter(int pageIndex, int chapterIndex, ChapterDownloadCallback callback) {
        List<DataSourceContainer> dataSources = rendererPresenter.getBook().getDataSources();
        if (chapterIndex < 0 || chapterIndex >= dataSources.size()) {
            return;
        }
        DataSourceContainer container = dataSources.get(chapterIndex);
        if (pageIndex == 1) {
            firstPageDataSource = container;
        } else if (pageIndex == 2) {
            secondPageDataSource = container;
        } else {
            thirdPageDataSource = container;
        }
        container.addTransactionStateUIListener(callback);
        fragment.updateDownloadControls(pageIndex, container.getTransactionState() == TransactionState.PROCESSING);
    }
}
