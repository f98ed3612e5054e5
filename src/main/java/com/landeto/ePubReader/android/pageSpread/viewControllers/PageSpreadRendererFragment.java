/*
 * Renders one item of a paged reader as a single WebView page holding one iframe per page: two
 * side by side for a landscape item, one for a portrait item. Where a page's chapter is not
 * available, it shows download placeholders instead. onCreate reads the item and builds a
 * presenter. onCreateView creates per-page annotation and widget data managers, fills the HTML
 * template with a computed width and frame markup, and loads it unless it falls back to scroll
 * mode. onResume then resets the download controls, and setupCurrentSpread shows placeholders,
 * locks container scrolling and starts chapter downloads from which pages are present;
 * resetDownloadPages undoes that per page. Bus events are matched to page windows by window id and
 * answered through one shared JavaScript executor.
 */
package com.landeto.ePubReader.android.pageSpread.viewControllers;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.readerlib.R;
import com.google.gson.Gson;
import com.landeto.avalonSdk.controls.learningresource.TrayScrollClickListener;
import com.landeto.common.utils.MHEDeviceUtils;
import com.landeto.common.view.FullScreenViewToggler;
import com.landeto.ePubReader.android.annotations.dataMgr.JSExecutableDataMgr;
import com.landeto.ePubReader.android.base.BaseSDKFragment;
import com.landeto.common.view.downloadView.MheCircularProgressBar;
import com.landeto.ePubReader.android.customViews.ScrollDirection;
import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClients;
import com.landeto.ePubReader.android.downloadLink.utils.LinkResolver;
import com.landeto.ePubReader.android.events.AsyncReturnEvent;
import com.landeto.ePubReader.android.events.ContextMenuEvent;
import com.landeto.ePubReader.android.events.DismissContextMenuEvent;
import com.landeto.ePubReader.android.internal.NavigationResult;
import com.landeto.ePubReader.android.models.Book;
import com.landeto.ePubReader.android.models.CFI;
import com.landeto.ePubReader.android.models.DataSourceContainer;
import com.landeto.ePubReader.android.models.gson.AsyncReturnLocationDto;
import com.landeto.ePubReader.android.nativeGlue.SafeNative;
import com.landeto.ePubReader.android.nativeGlue.SpineIndexNotFoundException;
import com.landeto.ePubReader.android.pageSpread.customView.PageSpreadWebView;
import com.landeto.ePubReader.android.pageSpread.models.PageSpreadSpineItemLandscape;
import com.landeto.ePubReader.android.pageSpread.models.PageSpreadSpineItemPortrait;
import com.landeto.ePubReader.android.pageSpread.models.PageSpreadViewPagerItem;
import com.landeto.ePubReader.android.pageSpread.models.PageSpreadViewPort;
import com.landeto.ePubReader.android.pageSpread.presenter.PageSpreadPresenter;
import com.landeto.ePubReader.android.pageSpread.utils.EmptySearchHighlightAction;
import com.landeto.ePubReader.android.pageSpread.utils.JsSearchHighlightAction;
import com.landeto.ePubReader.android.toc.events.TocEmptyEvent;
import com.landeto.ePubReader.android.toc.events.TocPositionEvent;
import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.ePubReader.android.utils.Constants;
import com.landeto.ePubReader.android.viewRenderer.annotations.AnnotationsPopupManager;
import com.landeto.ePubReader.android.viewRenderer.customization.RendererCustomizationManager;
import com.landeto.ePubReader.android.viewRenderer.utils.DataMgrWrapper;
import com.landeto.ePubReader.android.viewRenderer.utils.JavaScriptCalls;
import com.landeto.ePubReader.android.viewRenderer.utils.JsExecutor;
import com.landeto.ePubReader.android.viewRenderer.utils.PageWebViewListener;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererView;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererViewModel;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PageWebViewListener because onCreateView sets this fragment as the web view's
 * listener, so link clicks and page load start and finish inside the spread come back to
 * onOverrideUrl, onPageStartedLoading and onPageFinishedLoading.
 */
@Instrumented
 public class
PageSpreadRendererFragment extends BaseSDKFragment implements PageWebViewListener {
	// Template of the spread page; the placeholders are replaced with the viewport width and the page iframes
	private static final String SPREAD_HTML_TEMPLATE = "<html> <head> <style> body { margin-top: 0px; margin-right: 0px; margin-bottom: 0px; margin-left: 0px; } iframe { border-top-width: 2px; border-right-width: 2px; border-bottom-width: 2px; border-left-width: 2px;border-top-style: none; border-right-style: none; border-bottom-style: none; border-left-style: none;margin-top: 0px; margin-right: 0px; margin-bottom: 0px; margin-left: 0px; } .container { display: flex; justify-content: center; align-items: center; height: 100% } </style><meta content=\"screen_dimsuser-scalable=yes, minimum-scale=0.1, maximum-scale=5.0\" name=\"viewport\"></head><body> <div class=\"container\">iframe_left_htmliframe_right_html</div> </body> </html>";

	public          View root;
	/**
	 * One web view holds the whole spread and each page is an iframe in it addressed by a window
	 * id, which is why a single executor serves both pages.
	 */
	public          PageSpreadWebView pageWebView;
	public          PageSpreadPresenter spreadPresenter;
	public          boolean isLandscape;
	/**
	 * Created in onCreateView over pageWebView and registered with both data managers; every
	 * executeJS call here names the target window id.
	 */
	public JsExecutor jsExecutor;
	/**
	 * Left (or single portrait) page and right page managers; rightDataMgr stays null for a
	 * portrait item, so code touching it checks for null first.
	 */
	public          DataMgrWrapper leftDataMgr;
	public          DataMgrWrapper rightDataMgr;

	/**
	 * Copied from the landscape item in setupCurrentSpread and read again by resetDownloadPages,
	 * which refreshes it afterwards; it is never set for portrait items.
	 */
	public          PageSpreadSpineItemLandscape.DownloadedPages downloadedPages;
	/**
	 * Static, so shared by every fragment of this class: onResume keeps the first positive
	 * viewport size it sees and sizes landscape placeholders of later spreads with it.
	 */
	public static int lastPageWidth = 0;
	public static int lastPageHeight = 0;
	/**
	 * Set only when the hosting activity implements PageSpreadContainer; most methods call it
	 * without a null check and so expect such a host.
	 */
	public PageSpreadContainer pageSpreadContainer;
	public ProgressBar loadingProgressBar;
	/**
	 * A PageSpreadSpineItemLandscape carries a left and a right page; anything else is cast to
	 * PageSpreadSpineItemPortrait, and null makes setupCurrentSpread show the cover.
	 */
	public          PageSpreadViewPagerItem spreadItem;

	/**
	 * Placeholder layers over the web view while chapters are missing; onResume hides both before
	 * setupCurrentSpread chooses which to show.
	 */
	public          ViewGroup landscapeLayout;
	public          ViewGroup portraitLayout;
	public          ViewGroup leftDownloadPage;
	public          ViewGroup rightDownloadPage;
	public          View centerStroke;

	/**
	 * Start, stop and progress views come in three sets, left, right and portrait, toggled by
	 * updateDownloadControls with page numbers 2, 1 and 3.
	 */
	public          MheCircularProgressBar leftDownloadProgress;
	public          MheCircularProgressBar rightDownloadProgress;
	public          MheCircularProgressBar downloadProgress;
	public          TextView               leftDownloadStart;
	public          TextView               rightDownloadStart;
	public          TextView               downloadStart;
	public          ImageView              leftDownloadStop;
	public          ImageView              rightDownloadStop;
	public          ImageView              downloadStop;

	/**
	 * True while setupCurrentSpread shows a download placeholder for this item, false when all of
	 * its pages are present.
	 */
	public          boolean downloadVisible;

	/**
	 * Resolves the presenter from the hosting activity on first use and caches it in
	 * rendererPresenter; code that reads that field directly must run after a call here.
	 */
	public final RendererPresenter getRendererPresenter() {
		if (rendererPresenter == null) {
			rendererPresenter = RendererPresenter.fromContext(getActivity());
		}
		return rendererPresenter;
	}

	public RendererPresenter rendererPresenter;

	/**
	 * The three callbacks differ only in the number they are built with; loadChapterForPage hands
	 * rightCallback to page 1, leftCallback to any other landscape page and portraitCallback in
	 * portrait.
	 */
	public final ChapterDownloadCallback leftCallback = new ChapterDownloadCallback(this, 0);
	public final ChapterDownloadCallback rightCallback = new ChapterDownloadCallback(this, 1);
	public final ChapterDownloadCallback portraitCallback = new ChapterDownloadCallback(this, 2);

	/**
	 * Runs restoreGlossaryFocus in each page window behind a typeof check, so a window whose
	 * content does not define that function is skipped without a script error; in portrait rightId
	 * stays null and only one window is called.
	 */
	public final void restoreGlossaryFocus2() {
		String leftId = null;
		String rightId = null;
		if (spreadItem instanceof PageSpreadSpineItemLandscape) {
			PageSpreadSpineItemLandscape landscapeItem = (PageSpreadSpineItemLandscape) spreadItem;
			leftId = PageSpreadPresenter.getWindowId(landscapeItem.getLeftItem());
			rightId = PageSpreadPresenter.getWindowId(landscapeItem.getRightItem());
		} else {
			PageSpreadSpineItemPortrait portraitItem = (PageSpreadSpineItemPortrait) spreadItem;
			leftId = PageSpreadPresenter.getWindowId(portraitItem);
		}

		// A null or empty window id is skipped, so a page without an id gets no call.
		if (!TextUtils.isEmpty(leftId)) {
			String restoreg1 = "restoreGlossaryFocus";
			String restoreFocus = "if(typeof " + restoreg1 + " === 'function') { " + restoreg1 + "(); }";
			jsExecutor.executeJS(restoreFocus, leftId);
		}

		if (!TextUtils.isEmpty(rightId)) {
			String restoreg2 = "restoreGlossaryFocus";
			String restoreFocus = "if(typeof " + restoreg2 + " === 'function') { " + restoreg2 + "(); }";
			jsExecutor.executeJS(restoreFocus, rightId);
		}
	}

	// pageIndex: 1 = right page, 2 = left page, 3 = single portrait page
	public final void loadChapterForPage(int pageIndex) {
		// Any index other than 1 selects the left page, so 2 and 3 both mean left here; for
		// example index 1 downloads the right item's chapter with rightCallback.
		if (isLandscape) {
			PageSpreadSpineItemLandscape landscapeItem = (PageSpreadSpineItemLandscape) spreadItem;
			PageSpreadSpineItemPortrait portraitItem =
					pageIndex == 1 ? landscapeItem.getRightItem() : landscapeItem.getLeftItem();
			int chapterIndex = portraitItem.getChapterIndex();
			spreadPresenter.downloadChapter(pageIndex, chapterIndex, pageIndex == 1 ? rightCallback : leftCallback);
		} else {
			// In portrait the index is passed through unchanged, which is 3 when called from
			// setupCurrentSpread.
			PageSpreadSpineItemPortrait portraitItem = (PageSpreadSpineItemPortrait) spreadItem;
			spreadPresenter.downloadChapter(pageIndex, portraitItem.getChapterIndex(), portraitCallback);
		}
	}

	/**
	 * Reverses the placeholder state setupCurrentSpread set up for the page that just finished:
	 * hides its placeholder, unlocks the scroll direction locked for it, refreshes
	 * downloadedPages, then unlocks scrolling and refreshes the adapter so the container rebuilds
	 * its pages.
	 */
	public static void resetDownloadPages(PageSpreadRendererFragment fragment, int pageIndex) {
		if (fragment.isLandscape) {
			PageSpreadViewPagerItem currentSpreadItem = fragment.spreadItem;
			// The switch reads the state cached at setup, not the item's current state, which is
			// fetched only after it; for example with RIGHT cached, finishing page 2 hides the
			// left placeholder and unlocks scrolling to the left.
			switch (fragment.downloadedPages) {
				case RIGHT:
					if (pageIndex == 2) {
						fragment.leftDownloadPage.setVisibility(View.GONE);
					}
					fragment.pageSpreadContainer.unlockScrollingTo(ScrollDirection.LEFT);
					break;
				case LEFT:
					if (pageIndex == 1) {
						fragment.rightDownloadPage.setVisibility(View.GONE);
					}
					fragment.pageSpreadContainer.unlockScrollingTo(ScrollDirection.RIGHT);
					break;
				// Both placeholders and the whole landscape layer are hidden and both directions
				// unlocked, whatever pageIndex is.
				case NEITHER_SAME: {
					fragment.leftDownloadPage.setVisibility(View.GONE);
					fragment.rightDownloadPage.setVisibility(View.GONE);
					fragment.landscapeLayout.setVisibility(View.GONE);
					fragment.pageSpreadContainer.unlockScrollingTo(ScrollDirection.RIGHT);
					fragment.pageSpreadContainer.unlockScrollingTo(ScrollDirection.LEFT);
					break;
				}
				// Only the finished page's placeholder is hidden and only its direction unlocked:
				// page 1 right, otherwise left; the other placeholder stays visible.
				case NEITHER_DIFF:
				{
					if (pageIndex == 1) {
						fragment.rightDownloadPage.setVisibility(View.GONE);
					} else {
						fragment.leftDownloadPage.setVisibility(View.GONE);
					}
					fragment.pageSpreadContainer.unlockScrollingTo(pageIndex == 1 ? ScrollDirection.RIGHT : ScrollDirection.LEFT);
				}
			}
			// Refreshing from the item after the switch makes the next call compare against the
			// pages now present.
			if (currentSpreadItem != null) {
				fragment.downloadedPages = ((PageSpreadSpineItemLandscape) currentSpreadItem).getDownloadedPages();
			}
		} else {
			// A portrait item has one placeholder, so it is hidden and both directions are
			// unlocked.
			fragment.portraitLayout.setVisibility(View.GONE);
			fragment.pageSpreadContainer.unlockScrollingTo(ScrollDirection.RIGHT);
			fragment.pageSpreadContainer.unlockScrollingTo(ScrollDirection.LEFT);
		}
		fragment.pageSpreadContainer.unlockScrolling();
		if (fragment.pageSpreadContainer != null) {
			fragment.pageSpreadContainer.refreshAdapter();
		}
	}

	/**
	 * Answers an asyncReturn request from page script with the location of the page that sent it.
	 * Otto delivers the event to every registered subscriber, so it is ignored unless its window
	 * id is observed by this spread's left or right annotations data manager.
	 */
	@Subscribe
	public void onAsyncReturnLocationRespEvent(AsyncReturnEvent asyncReturnEvent) {
		JSExecutableDataMgr leftAnnoDataMgr = (null != leftDataMgr) ? (JSExecutableDataMgr) leftDataMgr.getAnnotationsDataMgr() : null;
		if (null == leftAnnoDataMgr || !leftAnnoDataMgr.hasObserverForWindowId(asyncReturnEvent.getWindowId())) {
			if (null == rightDataMgr) {
				return;
			}
			JSExecutableDataMgr rightAnnoDataMgr = (JSExecutableDataMgr) rightDataMgr.getAnnotationsDataMgr();
			if (null == rightAnnoDataMgr || !rightAnnoDataMgr.hasObserverForWindowId(asyncReturnEvent.getWindowId())) {
				return;
			}
		}

		try {

			// Stays -1 only when a landscape event matches neither manager, which the guard above
			// already excludes.
			long cfiRef = -1L;
			if (spreadItem instanceof PageSpreadSpineItemLandscape) {
				PageSpreadSpineItemLandscape landscapeViewPagerItem = (PageSpreadSpineItemLandscape) spreadItem;
				JSExecutableDataMgr leftMgr = null != leftDataMgr ? (JSExecutableDataMgr) leftDataMgr.getAnnotationsDataMgr() : null;
				boolean fromLeft = null != leftMgr && leftMgr.hasObserverForWindowId(asyncReturnEvent.getWindowId());

				// The left page is tested first, so a window id known to both managers resolves to
				// the left page.
				if (fromLeft) {
					cfiRef = landscapeViewPagerItem.getLeftItem().getPrimaryCFI().getCfiRef();
				} else {
					JSExecutableDataMgr rightMgr = null != rightDataMgr ? (JSExecutableDataMgr) rightDataMgr.getAnnotationsDataMgr() : null;
					if (null != rightMgr && rightMgr.hasObserverForWindowId(asyncReturnEvent.getWindowId())) {
						cfiRef = landscapeViewPagerItem.getRightItem().getPrimaryCFI().getCfiRef();
					}
				}
			}

			// A portrait item has one window, so its primary CFI is used without checking the
			// window id again.
			if (spreadItem instanceof PageSpreadSpineItemPortrait) {
				PageSpreadSpineItemPortrait portraitViewPagerItem = (PageSpreadSpineItemPortrait) spreadItem;
				cfiRef = portraitViewPagerItem.getPrimaryCFI().getCfiRef();

			}

			// Spine index and document id come from the CFI handle; if the spine cannot be found,
			// SpineIndexNotFoundException is caught below and the request gets only a log entry,
			// no answer.
			int spineIndex = SafeNative.getSpineFromCfi(cfiRef);
			String documentId = SafeNative.getDocumentId(cfiRef);
			// The DTO is serialized to JSON text and parsed back into a JSONObject, the form
			// passed to JavaScriptCalls.buildCall together with the callback id.
			String locationJson = GsonInstrumentation.toJson(new Gson(), new AsyncReturnLocationDto(spineIndex, documentId));

			String fnRespToJs = JavaScriptCalls.buildCall("asyncReturn.response", asyncReturnEvent.callbackId, new JSONObject(locationJson));

			// The response runs in the window that asked, named by the event's window id.
			jsExecutor.executeJS(fnRespToJs, asyncReturnEvent.getWindowId());

		} catch (JSONException | SpineIndexNotFoundException e) {
			LogInstrumentation.e("PageSpreadRendererFragment", e.getMessage(), e);
		}
	}

	/**
	 * Reads the item before any view exists, so onCreateView and onResume can branch on
	 * isLandscape.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The item is read from the fragment arguments under "PAGE_SPREAD_VIEW_PAGER_ITEM_KEY";
		// getArguments() is dereferenced directly, so the fragment must be created with arguments.
		spreadItem = getArguments().getParcelable("PAGE_SPREAD_VIEW_PAGER_ITEM_KEY");
		// Fixed once here from the item's type; all later landscape and portrait branches rely on
		// it.
		isLandscape = spreadItem instanceof PageSpreadSpineItemLandscape;
		downloadVisible = false;
		setUserVisibleHint(false);
		spreadPresenter = new PageSpreadPresenter(this, RendererPresenter.fromContext(getActivity()));
		// The presenter gets an unfilled copy of the template; onCreateView assigns it again
		// before replacing placeholders, so each view build starts from the bare template.
		spreadPresenter.spreadHtml = SPREAD_HTML_TEMPLATE;
	}

	/**
	 * Wires up the views and per-page data managers, then builds and loads the spread HTML or
	 * marks the spread for scroll-mode fallback. It registers with the bus last, so events only
	 * arrive once the managers and executor exist.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() instanceof PageSpreadContainer) {
			pageSpreadContainer = (PageSpreadContainer) getActivity();
		}
		// The layout is inflated without attaching it, and each child view is looked up once here
		// and kept in the fields later callbacks use.
		root = inflater.inflate(R.layout.fragment_page_spread_layout, container, false);
		root.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pageWebView = root.findViewById(R.id.page_spread_webview);
		loadingProgressBar = root.findViewById(R.id.loading_progress_bar);
		landscapeLayout = root.findViewById(R.id.landscape_layout);
		portraitLayout = root.findViewById(R.id.portrait_layout);
		leftDownloadPage = root.findViewById(R.id.left_download_page);
		rightDownloadPage = root.findViewById(R.id.right_download_page);
		centerStroke = root.findViewById(R.id.center_stroke);
		leftDownloadProgress = root.findViewById(R.id.left_download_progress);
		rightDownloadProgress = root.findViewById(R.id.right_download_progress);
		downloadProgress = root.findViewById(R.id.download_progress);
		leftDownloadStart = root.findViewById(R.id.left_download_start);
		rightDownloadStart = root.findViewById(R.id.right_download_start);
		downloadStart = root.findViewById(R.id.download_start);
		leftDownloadStop = root.findViewById(R.id.left_download_stop);
		rightDownloadStop = root.findViewById(R.id.right_download_stop);
		downloadStop = root.findViewById(R.id.download_stop);
		pageWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Setting the listener here routes URL loading and page load callbacks of the spread web
		// view to this fragment.
		pageWebView.pageWebViewListener = this;
		if (getActivity() instanceof FullScreenViewToggler) {
			pageWebView.setFullScreenViewToggler((FullScreenViewToggler) getActivity());
		}

		// One executor for the whole web view; both data managers register it under their own
		// page's window id.
		jsExecutor = new JsExecutor(pageWebView);

		PageSpreadSpineItemPortrait leftPage = null;
		PageSpreadSpineItemPortrait rightPage = null;

		if (spreadItem instanceof PageSpreadSpineItemLandscape) {
			leftPage = ((PageSpreadSpineItemLandscape) spreadItem).getLeftItem();
			rightPage = ((PageSpreadSpineItemLandscape) spreadItem).getRightItem();
		} else {
			leftPage = (PageSpreadSpineItemPortrait) spreadItem;
		}

		// Calling getRendererPresenter here also fills the rendererPresenter field that the
		// customization manager lookup reads directly, so those lookups must stay after these
		// calls.
		String currentSpine = getRendererPresenter().rendererViewModel().getCurrentCfi() != null ? getRendererPresenter().rendererViewModel().getCurrentCfi().getSpineId() : null;

		ReaderDataSyncClients syncClients = getRendererPresenter().syncClients();

		RendererCustomizationManager customizationManager = rendererPresenter.customizationManager();
		// Each page gets its own annotations and widget data managers for the current spine.
		// Without sync clients they are created with null clients and no persistence directory;
		// otherwise they get the annotation client, widget client and user persistence directory
		// of the sync clients.
		leftDataMgr = syncClients == null ?
				new DataMgrWrapper(customizationManager.createAnnotationsDataMgr(rendererPresenter.getBook(), currentSpine, true, null, null),
				customizationManager.createWidgetDataMgr(rendererPresenter.getBook(), null, null)) :
				new DataMgrWrapper(customizationManager.createAnnotationsDataMgr(rendererPresenter.getBook(), currentSpine, true, syncClients.getAnnotationClient(), syncClients.getUserPersistenceDirectory()),
				customizationManager.createWidgetDataMgr(rendererPresenter.getBook(), syncClients.getWidgetClient(), syncClients.getUserPersistenceDirectory()));
		// Registers the shared executor under the left or portrait page's window id; the event
		// handlers later ask these managers whether they observe an event's window id.
		leftDataMgr.addJsExecutor(PageSpreadPresenter.getWindowId(leftPage), jsExecutor);

		// Only a landscape item has a right page, so rightDataMgr remains null in portrait.
		if (null != rightPage) {
			rightDataMgr = syncClients == null ?
					new DataMgrWrapper(customizationManager.createAnnotationsDataMgr(rendererPresenter.getBook(), currentSpine, true, null, null),
					customizationManager.createWidgetDataMgr(rendererPresenter.getBook(), null, null)) :
					new DataMgrWrapper(customizationManager.createAnnotationsDataMgr(rendererPresenter.getBook(), currentSpine, true, syncClients.getAnnotationClient(), syncClients.getUserPersistenceDirectory()),
					customizationManager.createWidgetDataMgr(rendererPresenter.getBook(), syncClients.getWidgetClient(), syncClients.getUserPersistenceDirectory()));
			rightDataMgr.addJsExecutor(PageSpreadPresenter.getWindowId(rightPage), jsExecutor);
		}

		// Build the spread HTML: one iframe per page, or a placeholder for a page that cannot be shown
		RendererPresenter spreadRenderer = spreadPresenter.rendererPresenter;
		// The current href's query may carry a search term and occurrence, rebuilt into
		// searchQuery; for example "c1.xhtml?searchTerm=red fox&searchOccurrence=2" yields
		// "?searchOccurrence=2&searchTerm=red%20fox", and a missing or empty parameter yields "".
		String currentRelativeHref = spreadRenderer.rendererViewModel().getCurrentRelativeHref();
		String searchQuery;
		if (TextUtils.isEmpty(currentRelativeHref)) {
			LogInstrumentation.e("a", "Reader is currently not rendering any content!");
			searchQuery = "";
		} else {
			Uri hrefUri = Uri.parse(currentRelativeHref);
			String searchTerm = hrefUri.getQueryParameter("searchTerm");
			String searchOccurrence = hrefUri.getQueryParameter("searchOccurrence");
			if (!TextUtils.isEmpty(searchTerm) && !TextUtils.isEmpty(searchOccurrence)) {
				searchQuery = new StringBuilder("?searchOccurrence=").append(searchOccurrence).append("&searchTerm=").append(Uri.encode(searchTerm))
						.toString();
			} else {
				searchQuery = "";
			}
		}
		spreadPresenter.searchQuery = searchQuery;

		// 1 = left window, 2 = right window, 3 = no match, 4 = portrait window
		int searchWindow = 3;
		// A search window is picked only with a non-empty query, a current search item and a valid
		// CFI. The left page is tested before the right, and a portrait item matches only when its
		// spine equals the search CFI's spine.
		if (!TextUtils.isEmpty(searchQuery) && spreadRenderer.currentPageSpreadSearchItem() != null) {
			CFI searchCfi = new CFI(spreadRenderer.currentPageSpreadSearchItem().getCfiRef(), null, null);
			if (CFI.isValidCFI(searchCfi.getCfiRef())) {
				if (spreadItem instanceof PageSpreadSpineItemLandscape) {
					PageSpreadSpineItemLandscape searchLandscape = (PageSpreadSpineItemLandscape) spreadItem;
					if (searchCfi.hasMatchingSpine(searchLandscape.getLeftItem().getPrimaryCFI().getCfiRef())) {
						LogInstrumentation.d("a", "Search Term found in the left window");
						searchWindow = 1;
					} else if (searchCfi.hasMatchingSpine(searchLandscape.getRightItem().getPrimaryCFI().getCfiRef())) {
						LogInstrumentation.d("a", "Search Term found in the right window");
						searchWindow = 2;
					}
				} else if (spreadItem instanceof PageSpreadSpineItemPortrait
						&& searchCfi.hasMatchingSpine(((PageSpreadSpineItemPortrait) spreadItem).getPrimaryCFI().getCfiRef())) {
					searchWindow = 4;
				}
			}
		}
		spreadPresenter.searchWindow = searchWindow;
		// The spread's CFI selects the viewport below and the template is reset again, so the
		// width and frame replacements always start from the bare placeholders.
		boolean landscapeSpread = spreadItem instanceof PageSpreadSpineItemLandscape;
		long spreadCfiRef = PageSpreadPresenter.getSpreadCfiRef(spreadItem);
		spreadPresenter.spreadHtml = SPREAD_HTML_TEMPLATE;
		Book book = spreadRenderer.getBook();
		long containerRef = book.getContainerRef();
		// A null viewport means the spread cannot be laid out: fallback is set and no HTML is
		// built or loaded.
		PageSpreadViewPort viewPort = RendererViewModel.Companion.getPageSpreadViewPort(book, containerRef, spreadCfiRef);
		PageSpreadRendererFragment spreadFragment = spreadPresenter.fragment;
		if (viewPort == null) {
			LogInstrumentation.e("a", "Page Spread Rendering failed! Null view port!");
			spreadPresenter.fallbackToScrollMode = true;
		} else {
			spreadPresenter.viewPortHeight = viewPort.getHeight();
			int width = viewPort.getWidth();
			spreadPresenter.viewPortWidth = width;
			int height = spreadPresenter.viewPortHeight;
			// A negative viewport width uses the full screen width. A landscape width is doubled
			// for two pages when the page height times display density fits the activity's
			// available height; otherwise the screen width is scaled by page height over available
			// height. Example: a 768x1024 page at density 2.0 gives 2048; with 2100 available the
			// width is 1536, and with 1600 available on a 2560 screen it is 2560 × 0.64 = 1638.
			if (width < 0) {
				width = MHEDeviceUtils.getFullScreenWidth(spreadFragment.getActivity());
			} else if (landscapeSpread) {
				// This cast expects the host to be a RendererActivity whenever a landscape item
				// has a non-negative viewport width.
				int availableHeight = ((RendererActivity) spreadFragment.getActivity()).getAvailableHeight();
				float pageHeight = height;
				float scaledPageHeight = spreadFragment.getResources().getDisplayMetrics().density * pageHeight;
				float availableHeightF = availableHeight;
				if (scaledPageHeight <= availableHeightF) {
					width *= 2;
				} else {
					width = (int) (MHEDeviceUtils.getFullScreenWidth(spreadFragment.getActivity()) * (pageHeight / availableHeightF));
				}
			}
			spreadPresenter.spreadWidth = width;
			// The width is read as a double, so the viewport meta receives for example
			// "width=1536.0, " in place of screen_dims, giving "width=1536.0, user-scalable=yes,
			// ...".
			double spreadWidth = spreadPresenter.spreadWidth;
			spreadPresenter.spreadHtml = spreadPresenter.spreadHtml.replace("screen_dims", "width=" + spreadWidth + ", ");
			// A landscape page becomes a real frame only when its chapter is downloaded and
			// navigation to its primary CFI succeeds; otherwise a placeholder frame built for its
			// window id takes the slot. Search highlighting is requested only for the frame
			// matching search window 1 or 2.
			if (landscapeSpread) {
				PageSpreadSpineItemLandscape landscapeSpreadItem = (PageSpreadSpineItemLandscape) spreadItem;
				String leftFrameHtml;
				boolean leftMissing;
				if (landscapeSpreadItem.leftPageIsDownloaded()) {
					NavigationResult leftResult = spreadRenderer.rendererViewModel()
							.getNavigationResult(landscapeSpreadItem.getLeftItem().getPrimaryCFI());
					if (leftResult.getStatus().isSuccessful()) {
						leftFrameHtml = spreadPresenter.buildFrameHtml(leftResult,
								PageSpreadPresenter.getWindowId(landscapeSpreadItem.getLeftItem()),
								spreadPresenter.searchWindow == 1);
						leftMissing = false;
					} else {
						leftFrameHtml = spreadPresenter.buildPlaceholderFrameHtml(PageSpreadPresenter.getWindowId(landscapeSpreadItem.getLeftItem()));
						leftMissing = true;
					}
				} else {
					leftFrameHtml = spreadPresenter.buildPlaceholderFrameHtml(PageSpreadPresenter.getWindowId(landscapeSpreadItem.getLeftItem()));
					leftMissing = true;
				}
				spreadPresenter.spreadHtml = spreadPresenter.spreadHtml.replace("iframe_left_html", leftFrameHtml);
				String rightFrameHtml;
				boolean rightMissing;
				if (landscapeSpreadItem.rightPageIsDownloaded()) {
					NavigationResult rightResult = spreadRenderer.rendererViewModel()
							.getNavigationResult(landscapeSpreadItem.getRightItem().getPrimaryCFI());
					if (rightResult.getStatus().isSuccessful()) {
						rightFrameHtml = spreadPresenter.buildFrameHtml(rightResult,
								PageSpreadPresenter.getWindowId(landscapeSpreadItem.getRightItem()),
								spreadPresenter.searchWindow == 2);
						rightMissing = false;
					} else {
						rightFrameHtml = spreadPresenter.buildPlaceholderFrameHtml(PageSpreadPresenter.getWindowId(landscapeSpreadItem.getRightItem()));
						rightMissing = true;
					}
				} else {
					rightFrameHtml = spreadPresenter.buildPlaceholderFrameHtml(PageSpreadPresenter.getWindowId(landscapeSpreadItem.getRightItem()));
					rightMissing = true;
				}
				spreadPresenter.spreadHtml = spreadPresenter.spreadHtml.replace("iframe_right_html", rightFrameHtml);
				// Scroll mode is chosen only when neither page can be shown; one good page still
				// loads the spread with a placeholder frame beside it.
				spreadPresenter.fallbackToScrollMode = leftMissing && rightMissing;
			} else {
				// Portrait fills the left slot with one frame and empties the right slot; an empty
				// URL or a failed navigation empties both slots and falls back to scroll mode.
				PageSpreadSpineItemPortrait portraitPage = (PageSpreadSpineItemPortrait) spreadItem;
				if (portraitPage != null && !TextUtils.isEmpty(portraitPage.getUrl())) {
					NavigationResult portraitResult = spreadRenderer.rendererViewModel()
							.getNavigationResult(portraitPage.getPrimaryCFI());
					if (portraitResult.getStatus().isSuccessful()) {
						String portraitFrameHtml = spreadPresenter.buildFrameHtml(portraitResult,
								PageSpreadPresenter.getWindowId(portraitPage),
								spreadPresenter.searchWindow == 4);
						spreadPresenter.spreadHtml = spreadPresenter.spreadHtml.replace("iframe_left_html", portraitFrameHtml).replace("iframe_right_html", "");
						spreadPresenter.fallbackToScrollMode = false;
					} else {
						spreadPresenter.spreadHtml = spreadPresenter.spreadHtml.replace("iframe_left_html", "").replace("iframe_right_html", "");
						spreadPresenter.fallbackToScrollMode = true;
					}
				} else {
					spreadPresenter.spreadHtml = spreadPresenter.spreadHtml.replace("iframe_left_html", "").replace("iframe_right_html", "");
					spreadPresenter.fallbackToScrollMode = true;
				}
			}
		}
		// The HTML is loaded with the local web server's address as base URL, so relative
		// references in the frames resolve against that server; in fallback mode nothing is
		// loaded.
		if (!spreadPresenter.fallbackToScrollMode) {
			String html = spreadPresenter.spreadHtml;
			spreadFragment.pageWebView.setVisibility(View.VISIBLE);
			spreadFragment.pageWebView.loadDataWithBaseURL("http://localhost:" + spreadFragment.getRendererPresenter().webServerPortNumber(), html, "text/html", "utf-8", null);
		}

		// INVISIBLE rather than GONE keeps the web view's space in the layout while fallback is
		// active.
		pageWebView.setVisibility(spreadPresenter.fallbackToScrollMode ? View.INVISIBLE : View.VISIBLE);

		// The page events (selections, async answers, table of contents) reach the spread from now on.
		BusProvider.register(this);
		return root;
	}

	/**
	 * Reverses onCreateView: unregisters the presenter and this fragment from the bus, then
	 * detaches the shared executor from each data manager and destroys it; only landscape items
	 * have a right manager.
	 */
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		BusProvider.unregister(spreadPresenter);
		BusProvider.unregister(this);
		leftDataMgr.removeJsExecutor(jsExecutor);
		leftDataMgr.destroy(getContext());
		if (rightDataMgr != null) {
			rightDataMgr.removeJsExecutor(jsExecutor);
			rightDataMgr.destroy(getContext());
		}
	}

	/**
	 * Returning false lets the web view load the URL itself, which happens for an empty URL and
	 * for URLs containing one of this spread's own page URLs. Any other URL is handled here and
	 * true is returned: local-server or "mheepub" URLs go to LinkResolver with the activity's
	 * showPage as callback, and everything else is opened with an ACTION_VIEW intent.
	 */
	@Override
	public final boolean onOverrideUrl(WebView view, String url) {
		if (!TextUtils.isEmpty(url)) {
			if (spreadItem instanceof PageSpreadSpineItemLandscape) {
				PageSpreadSpineItemPortrait leftPagePortrait = ((PageSpreadSpineItemLandscape) spreadItem).getLeftItem();
				PageSpreadSpineItemPortrait rightPagePortrait = ((PageSpreadSpineItemLandscape) spreadItem).getRightItem();
				// A null page or one without a URL never counts as a match; for example with left
				// URL "c1.xhtml", a request for ".../c1.xhtml#p3" is left to the web view.
				boolean shouldLoadUrl =
						(leftPagePortrait == null || TextUtils.isEmpty(leftPagePortrait.getUrl()) || !url.contains(leftPagePortrait.getUrl())) &&
								(rightPagePortrait == null || TextUtils.isEmpty(rightPagePortrait.getUrl()) || !url.contains(rightPagePortrait.getUrl()));
				if (shouldLoadUrl) {
					if (url.startsWith(Constants.getLocalHostWithPort(getRendererPresenter().webServerPortNumber())) || url.startsWith("mheepub")) {
						RendererPresenter presenter = getRendererPresenter();
						getContext();
						RendererView rendererView = (RendererView) getActivity();
						new LinkResolver(url, presenter, rendererView::showPage).resolve(getContext());
					} else {
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					return true;
				}
			} else {
				PageSpreadSpineItemPortrait portraitItem = (PageSpreadSpineItemPortrait) spreadItem;

				if (!url.contains(portraitItem.getUrl())) {
					if (url.startsWith(Constants.getLocalHostWithPort(getRendererPresenter().webServerPortNumber())) || url.startsWith("mheepub")) {
						RendererPresenter presenter = getRendererPresenter();
						getContext();
						RendererView rendererView = (RendererView) getActivity();
						new LinkResolver(url, presenter, rendererView::showPage).resolve(getContext());
					} else {
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The loading bar shows between the start and finish callbacks; the null checks cover
	 * callbacks arriving before onCreateView has found the view.
	 */
	@Override
	public final void onPageStartedLoading(WebView view, String url) {
		if (null != loadingProgressBar) {
			loadingProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onPageFinishedLoading(WebView view, String url) {
		if (null != loadingProgressBar) {
			loadingProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the container's pages and makes this web view visible again, even after a
	 * scroll-mode fallback hid it, then unlocks scrolling.
	 */
	@Subscribe
	public void onTocItemClicked(TocEmptyEvent event) {
		pageSpreadContainer.refreshAdapter();
		pageWebView.setVisibility(View.VISIBLE);
		pageSpreadContainer.unlockScrolling();
	}

	/**
	 * Clears the text selection in every page window when the context menu is dismissed. While a
	 * search result is current, it then performs search highlighting again on the left or portrait
	 * window and on the right window.
	 */
	@Subscribe
	public void onDismissJSContextMenu(DismissContextMenuEvent event) {
		PageSpreadSpineItemPortrait leftPage = null;
		PageSpreadSpineItemPortrait rightPage = null;
		String leftId = null;
		String rightId = null;
		if (spreadItem instanceof PageSpreadSpineItemLandscape) {
			PageSpreadSpineItemLandscape landscapeItem = (PageSpreadSpineItemLandscape) spreadItem;
			leftPage = landscapeItem.getLeftItem();
			leftId = PageSpreadPresenter.getWindowId(leftPage);
			rightPage = landscapeItem.getRightItem();
			rightId = PageSpreadPresenter.getWindowId(rightPage);
		} else {
			PageSpreadSpineItemPortrait portraitItem = (PageSpreadSpineItemPortrait) spreadItem;
			leftId = PageSpreadPresenter.getWindowId(portraitItem);
		}

		// Script run in each page window to drop the ranges of its current selection.
		String clearSelJS =
				"var selection = window.getSelection();"
				+ "for(var i = 0; i < selection.rangeCount; i++) {"
				+ "selection.removeRange(selection.getRangeAt(i));"
				+ "}";

		if (!TextUtils.isEmpty(leftId)) {
			jsExecutor.executeJS(clearSelJS, leftId);
		}

		if (!TextUtils.isEmpty(rightId)) {
			jsExecutor.executeJS(clearSelJS, rightId);
		}

		// A portrait item runs the empty action in place of the right window, so both sides always
		// get exactly one action.
		if(getRendererPresenter().currentPageSpreadSearchItem()!=null) {
			if (spreadItem instanceof PageSpreadSpineItemLandscape) {
				leftPage = ((PageSpreadSpineItemLandscape) spreadItem).getLeftItem();
			}
			else {
				leftPage = (PageSpreadSpineItemPortrait) spreadItem;
			}
			(leftPage == null ? new EmptySearchHighlightAction() :
					new JsSearchHighlightAction(PageSpreadPresenter.getWindowId(leftPage), jsExecutor)).perform();

			if (!(spreadItem instanceof PageSpreadSpineItemLandscape)) {
				(new EmptySearchHighlightAction()).perform();
			}
			else {
				rightPage = ((PageSpreadSpineItemLandscape) spreadItem).getRightItem();
				(new JsSearchHighlightAction(PageSpreadPresenter.getWindowId(rightPage), jsExecutor)).perform();
			}
		}
	}

	/**
	 * Uses the same window-id filter as onAsyncReturnLocationRespEvent, so only the spread that
	 * owns the selecting page reacts. The popup opens only when the popup manager allows it and
	 * the event carries a selection.
	 */
	@Subscribe
	public void onShowJSContextMenu(ContextMenuEvent event) {
		JSExecutableDataMgr leftAnnoDataMgr = (null != leftDataMgr) ? (JSExecutableDataMgr) leftDataMgr.getAnnotationsDataMgr() : null;
		if (null == leftAnnoDataMgr || !leftAnnoDataMgr.hasObserverForWindowId(event.getWindowId())) {
			if (null == rightDataMgr) {
				return;
			}
			JSExecutableDataMgr rightAnnoDataMgr = (JSExecutableDataMgr) rightDataMgr.getAnnotationsDataMgr();
			if (null == rightAnnoDataMgr || !rightAnnoDataMgr.hasObserverForWindowId(event.getWindowId())) {
				return;
			}
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		if (getRendererPresenter().annotationsPopupManager().shouldShowPopup()) {
			if (event.requestProps != null && event.requestProps.getSelection() != null) {
				// The popup receives the web view's current scroll offset, relative scale, the
				// screen width in pixels and the spread width computed in onCreateView.
				Point contentOffset = new Point(pageWebView.getScrollX(), pageWebView.getScrollY());
				AnnotationsPopupManager annotationsPopupManager = getRendererPresenter().annotationsPopupManager();
				annotationsPopupManager.launchAnnotationsPopupFromFixedLayoutBook(getResources().getDisplayMetrics(), event.requestProps, event.getWindowId(), metrics.widthPixels, (float) spreadPresenter.spreadWidth, pageWebView.getRelativeScale(), contentOffset);
			}
		}
	}

	/**
	 * With no current data source, or when the event position equals the current package index,
	 * the cover is shown and the pages are rebuilt; any other position only unlocks scrolling.
	 */
	@Subscribe
	public void onTOCChapterDeleted(TocPositionEvent event) {
		DataSourceContainer container = RendererPresenter.fromContext(getActivity()).getBook().getCurrentDataSource();
		if (container == null) {
			pageSpreadContainer.showCover();
			pageSpreadContainer.refreshAdapter();
			return;
		}
		int currentId = container.getPackageIndex();
		if (event.position == currentId) {
			pageSpreadContainer.showCover();
			pageSpreadContainer.refreshAdapter();
		} else {
			pageSpreadContainer.unlockScrolling();
		}
	}

	/**
	 * Hides both placeholder layers and resets the controls to idle, start label shown and stop
	 * and progress hidden, before setupCurrentSpread shows what this item needs. The click
	 * listeners are given the page numbers 2, 1 and 3 that updateDownloadControls also uses.
	 */
	@Override
	public final void onResume() {
		super.onResume();

		landscapeLayout.setVisibility(View.GONE);
		portraitLayout.setVisibility(View.GONE);

		if (isLandscape) {
			updateDownloadControls(1, false);
			updateDownloadControls(2, false);
			leftDownloadStart.setOnClickListener(new TrayScrollClickListener(this, 2, 2));
			rightDownloadStart.setOnClickListener(new TrayScrollClickListener(this, 1, 2));
			leftDownloadStop.setOnClickListener(new TrayScrollClickListener(this, 2, 2));
			rightDownloadStop.setOnClickListener(new TrayScrollClickListener(this, 1, 2));

			// Only the first positive viewport size is stored, and placeholders are resized only
			// when both values are positive; for example a first viewport of 768 by 1024 sizes
			// both landscape placeholders 768 by 1024 from then on.
			if (lastPageWidth <= 0) {
				lastPageWidth = spreadPresenter.viewPortWidth;
			}

			if (lastPageHeight <= 0) {
				lastPageHeight = spreadPresenter.viewPortHeight;
			}

			if (lastPageHeight > 0 && lastPageWidth > 0) {
				ViewGroup.MarginLayoutParams leftLayoutParams = (ViewGroup.MarginLayoutParams) leftDownloadPage.getLayoutParams();
				leftLayoutParams.width = lastPageWidth;
				leftLayoutParams.height = lastPageHeight;
				leftDownloadPage.setLayoutParams(leftLayoutParams);
				ViewGroup.MarginLayoutParams rightLayoutParams = (ViewGroup.MarginLayoutParams) rightDownloadPage.getLayoutParams();
				rightLayoutParams.width = lastPageWidth;
				rightLayoutParams.height = lastPageHeight;
				rightDownloadPage.setLayoutParams(rightLayoutParams);
			}
		} else {
			updateDownloadControls(3, false);
			downloadStart.setOnClickListener(new TrayScrollClickListener(this, 3, 2));
			downloadStop.setOnClickListener(new TrayScrollClickListener(this, 3, 2));
		}
		setupCurrentSpread();
	}

	/**
	 * A null item shows the cover. Otherwise each missing page gets a placeholder labelled with
	 * its chapter's data source title, scrolling toward the missing side is locked, and that
	 * page's chapter download starts.
	 */
	public final void setupCurrentSpread() {
		if (null == spreadItem) {
			pageSpreadContainer.showCover();
			return;
		}
		// Unlocking every direction first clears locks left by an earlier setup on the shared
		// container, so each case below adds only the lock it needs.
		pageSpreadContainer.hideCover();
		pageSpreadContainer.unlockScrolling();
		pageSpreadContainer.unlockScrollingTo(ScrollDirection.LEFT);
		pageSpreadContainer.unlockScrollingTo(ScrollDirection.RIGHT);

		RendererPresenter presenter = getRendererPresenter();

		downloadVisible = false;

		if (isLandscape) {

			portraitLayout.setVisibility(View.GONE);
			centerStroke.setVisibility(View.GONE);
			PageSpreadSpineItemLandscape landscapeItem = (PageSpreadSpineItemLandscape) spreadItem;
			DataSourceContainer container;

			downloadedPages = landscapeItem.getDownloadedPages();
			// BOTH and COVER need no placeholder. LEFT means only the left page is present, so the
			// right placeholder shows, scrolling right is locked and page 1 is downloaded; RIGHT
			// mirrors this with the left placeholder and page 2.
			switch (downloadedPages) {
				case BOTH:
				case COVER:
					landscapeLayout.setVisibility(View.GONE);
					break;
				case LEFT:

					landscapeLayout.setVisibility(View.VISIBLE);
					pageSpreadContainer.lockScrollingTo(ScrollDirection.RIGHT);
					downloadVisible = true;
					leftDownloadPage.setVisibility(View.GONE);
					rightDownloadPage.setVisibility(View.VISIBLE);
					// The label shows the title of the missing page's chapter, looked up among the
					// book's data sources by chapter index.
					container = presenter.getBook().getDataSources().get(landscapeItem.getRightItem().getChapterIndex());
					rightDownloadStart.setText(container.getDataSrcTitle());
					loadChapterForPage(1);
					break;
				case RIGHT:
					landscapeLayout.setVisibility(View.VISIBLE);
					pageSpreadContainer.lockScrollingTo(ScrollDirection.LEFT);
					downloadVisible = true;
					rightDownloadPage.setVisibility(View.GONE);
					leftDownloadPage.setVisibility(View.VISIBLE);
					container = presenter.getBook().getDataSources().get(landscapeItem.getLeftItem().getChapterIndex());
					leftDownloadStart.setText(container.getDataSrcTitle());
					loadChapterForPage(2);
					break;
				case NEITHER_SAME:
					landscapeLayout.setVisibility(View.VISIBLE);
					leftDownloadPage.setVisibility(View.VISIBLE);
					rightDownloadPage.setVisibility(View.VISIBLE);
					centerStroke.setVisibility(View.VISIBLE);
					downloadVisible = true;


					// Both placeholders and the center stroke show, but only one start label and
					// one download. Arriving from the previous spread locks right and loads the
					// left page; otherwise it locks left and loads the right page, clearing the
					// other placeholder's click listener.
					if (pageSpreadContainer.scrolledFromPrevious()) {
						pageSpreadContainer.lockScrollingTo(ScrollDirection.RIGHT);
						leftDownloadStart.setVisibility(View.VISIBLE);
						rightDownloadStart.setVisibility(View.GONE);
						rightDownloadPage.setOnClickListener(null);
						DataSourceContainer packageListLeft = presenter.getBook().getDataSources().get(landscapeItem.getLeftItem().getChapterIndex());
						leftDownloadStart.setText(packageListLeft.getDataSrcTitle());
						loadChapterForPage(2);
					} else {
						pageSpreadContainer.lockScrollingTo(ScrollDirection.LEFT);
						leftDownloadStart.setVisibility(View.GONE);
						rightDownloadStart.setVisibility(View.VISIBLE);
						leftDownloadPage.setOnClickListener(null);
						DataSourceContainer packageListRight = presenter.getBook().getDataSources().get(landscapeItem.getRightItem().getChapterIndex());
						rightDownloadStart.setText(packageListRight.getDataSrcTitle());
						loadChapterForPage(1);
					}
					break;
				// Both labels show their own chapter titles and both downloads start, left (2)
				// before right (1); only the locked direction depends on scrolledFromPrevious.
				case NEITHER_DIFF:
					landscapeLayout.setVisibility(View.VISIBLE);
					downloadVisible = true;

					if (pageSpreadContainer.scrolledFromPrevious()) {
						pageSpreadContainer.lockScrollingTo(ScrollDirection.RIGHT);
					} else {
						pageSpreadContainer.lockScrollingTo(ScrollDirection.LEFT);
					}

					leftDownloadPage.setVisibility(View.VISIBLE);
					leftDownloadStart.setVisibility(View.VISIBLE);
					DataSourceContainer packageListLeft = presenter.getBook().getDataSources().get(landscapeItem.getLeftItem().getChapterIndex());
					leftDownloadStart.setText(packageListLeft.getDataSrcTitle());
					rightDownloadPage.setVisibility(View.VISIBLE);
					rightDownloadStart.setVisibility(View.VISIBLE);
					DataSourceContainer packageListRight = presenter.getBook().getDataSources().get(landscapeItem.getRightItem().getChapterIndex());
					rightDownloadStart.setText(packageListRight.getDataSrcTitle());
					centerStroke.setVisibility(View.VISIBLE);
					loadChapterForPage(2);
					loadChapterForPage(1);
			}
		} else {
			landscapeLayout.setVisibility(View.GONE);
			PageSpreadSpineItemPortrait portraitItem = (PageSpreadSpineItemPortrait) spreadItem;
			// A portrait item without URL hides the full screen UI, shows the single placeholder,
			// locks scrolling as in the landscape cases and downloads page 3; a present URL needs
			// no placeholder.
			if (portraitItem == null || TextUtils.isEmpty(portraitItem.getUrl())) {
				downloadVisible = true;
				pageSpreadContainer.hideFullScreenUI();
				portraitLayout.setVisibility(View.VISIBLE);
				downloadStart.setVisibility(View.VISIBLE);

				if (pageSpreadContainer.scrolledFromPrevious()) {
					pageSpreadContainer.lockScrollingTo(ScrollDirection.RIGHT);
				} else {
					pageSpreadContainer.lockScrollingTo(ScrollDirection.LEFT);
				}

				DataSourceContainer packageList = presenter.getBook().getDataSources().get(portraitItem.getChapterIndex());
				// A null data source leaves the label's previous text in place.
				if (packageList != null) {
					downloadStart.setText(packageList.getDataSrcTitle());
				}

				loadChapterForPage(3);

			} else {
				downloadVisible = false;
				portraitLayout.setVisibility(View.GONE);
			}
		}
	}

	// pageIndex: 1 = right page, 2 = left page, 3 = single portrait page
	public final void updateDownloadControls(int pageIndex, boolean isActive) {
		// isActive true hides the start label and shows the stop button and progress; false does
		// the reverse. Progress is set to 0 in both cases, so every call starts the indicator
		// empty, and an index other than 1, 2 or 3 changes nothing.
		if (pageIndex == 1) {
			rightDownloadStart.setVisibility(isActive ? View.GONE : View.VISIBLE);
			rightDownloadStop.setVisibility(isActive ? View.VISIBLE : View.GONE);
			rightDownloadProgress.setVisibility(isActive ? View.VISIBLE : View.GONE);
			rightDownloadProgress.setProgress(0.0F);
		}

		if (pageIndex == 2) {
			leftDownloadStart.setVisibility(isActive ? View.GONE : View.VISIBLE);
			leftDownloadStop.setVisibility(isActive ? View.VISIBLE : View.GONE);
			leftDownloadProgress.setVisibility(isActive ? View.VISIBLE : View.GONE);
			leftDownloadProgress.setProgress(0.0F);
		}

		if (pageIndex == 3) {
			downloadStart.setVisibility(isActive ? View.GONE : View.VISIBLE);
			downloadStop.setVisibility(isActive ? View.VISIBLE : View.GONE);
			downloadProgress.setVisibility(isActive ? View.VISIBLE : View.GONE);
			downloadProgress.setProgress(0.0F);
		}
	}
}
