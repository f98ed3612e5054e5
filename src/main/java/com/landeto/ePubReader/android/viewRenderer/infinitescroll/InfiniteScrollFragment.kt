/*
 * Shows one ePub page in an EPubView (a WebView) inside a continuously scrolling reader, and
 * drives text-to-speech and media-overlay audio playback for that page. onCreateView reads the
 * CFI, base URL, title, package index and scroll flag from the arguments, and binds the page
 * layout and a separate media control panel. onViewCreated then calls setupDataMgrs to create the
 * bus subscriber and JS executor, calls renderUI to load the page, and starts observing
 * FragmentEvents from the activity-wide RendererViewModel. Bus events and JS calls are tagged with
 * windowId, the page's cfiRef as a string, and viewModel.currentWindowId marks which page fragment
 * is the active one. isReadingPage, the view model's ttsState and mediaSyncManager together decide
 * what the play, pause and stop buttons do. The media panel is attached to the activity's content
 * view rather than to this fragment's layout.
 */
package com.landeto.ePubReader.android.viewRenderer.infinitescroll

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.descendants
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.prinoLix.events.OnPageFinishedLoading
import com.prinoLix.view.EPubView
import com.prinoLix.view.PageDelegate
import com.prinoLix.view.ViewListener
import com.landeto.common.exceptions.ViewBindingException
import com.landeto.common.view.FullScreenViewToggler
import com.landeto.ePubReader.android.downloadLink.utils.LinkNavigationListener
import com.landeto.ePubReader.android.downloadLink.utils.LinkResolver
import com.landeto.ePubReader.android.downloadLink.utils.LinkResolverListener
import com.landeto.ePubReader.android.events.AsyncReturnEvent
import com.landeto.ePubReader.android.events.ContextMenuEvent
import com.landeto.ePubReader.android.events.DismissContextMenuEvent
import com.landeto.ePubReader.android.events.DownloadFinishedEvent
import com.landeto.ePubReader.android.events.FocusAnnotationEvent
import com.landeto.ePubReader.android.events.FontSizeChangedEvent
import com.landeto.ePubReader.android.events.JavascriptWindowEvent
import com.landeto.ePubReader.android.events.LoadAnnotationsEvent
import com.landeto.ePubReader.android.events.ModuleInitializedEvent
import com.landeto.ePubReader.android.events.ReaderEventSubscriber
import com.landeto.ePubReader.android.events.TextToSpeechInitializedEvent
import com.landeto.ePubReader.android.events.UtteranceListEvent
import com.landeto.ePubReader.android.events.ViewportChangedEvent
import com.landeto.ePubReader.android.internal.DataSourceTransactionCallback
import com.landeto.ePubReader.android.internal.androidJSInterface.AndroidJSIntfImpl
import com.landeto.ePubReader.android.models.CFI
import com.landeto.ePubReader.android.models.DataSourceContainer
import com.landeto.ePubReader.android.models.RenditionType
import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import com.landeto.ePubReader.android.nativeGlue.SafeNative
import com.landeto.ePubReader.android.toc.events.TocItemClickedEvent
import com.landeto.ePubReader.android.tts.LanguageFetchCallback
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.ePubReader.android.utils.Constants
import com.landeto.ePubReader.android.utils.gone
import com.landeto.ePubReader.android.utils.invisible
import com.landeto.ePubReader.android.utils.setAccessibilityHint
import com.landeto.ePubReader.android.utils.setDrawable
import com.landeto.ePubReader.android.utils.visible
import com.landeto.ePubReader.android.viewRenderer.utils.DataMgrWrapper
import com.landeto.ePubReader.android.viewRenderer.utils.InfiniteScrollWebViewJSExecutor
import com.landeto.ePubReader.android.viewRenderer.utils.TTSMgr
import com.landeto.ePubReader.android.viewRenderer.utils.JsExecutor2
import com.landeto.ePubReader.android.viewRenderer.utils.JavaScriptCalls
import com.landeto.ePubReader.android.viewRenderer.utils.PageWebViewListener
import com.landeto.ePubReader.android.viewRenderer.viewController.Event
import com.landeto.ePubReader.android.viewRenderer.viewController.FragmentEvent
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererView
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererViewModel
import com.landeto.ePubReader.android.viewRenderer.viewController.TtsState
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.newrelic.agent.android.tracing.Trace
import com.newrelic.agent.android.tracing.TraceMachine
import com.example.readerlib.R
import com.example.readerlib.databinding.InfiniteScrollBinding
import com.example.readerlib.databinding.MediaSyncPanelBinding
import com.landeto.ePubReader.android.audioSync.core.AudioSyncPlayer
import com.landeto.ePubReader.android.audioSync.events.AudioSyncCompleteEvent
import com.landeto.ePubReader.android.audioSync.events.InitJSListenersEvent
import com.landeto.ePubReader.android.audioSync.events.MediaPlayerPreparedEvent
import com.landeto.ePubReader.android.audioSync.events.MediaSeqParPlayFinishedEvent
import com.landeto.ePubReader.android.audioSync.events.MediaSequencePlayStartedEvent
import com.landeto.ePubReader.android.audioSync.events.UpdateMediaSyncButtonEvent
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the WebView client, download transaction, view and link resolver listener interfaces,
 * so page loads, link taps, download progress and resolved links all call back into this fragment.
 */
@Instrumented
class InfiniteScrollFragment :
    Fragment(), PageWebViewListener, DataSourceTransactionCallback,
    ViewListener, LinkResolverListener, TraceFieldInterface {
    /**
     * Runs delayed accessibility focus and announcement work on the main thread. onDestroyView and
     * onDestroy remove all of its pending callbacks, so none of them fire after the view is gone.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set by an OnRequestReading event and cleared by stop, cancel and the download view. While it
     * is true, page loads and resumes fetch the page's utterances again, and the media panel stays
     * visible.
     */
    private var isReadingPage = false
    /**
     * Created per view by setupDataMgrs and set to null in onDestroyView. Every JS call goes
     * through it with ?., so those calls are skipped while no view exists.
     */
    private var javaScriptExecutor: JsExecutor2? = null
    /**
     * Resolved on first access. That access must happen while the fragment has a context, because
     * a null service cannot be cast to the non-null AccessibilityManager type.
     */
    private val accessibilityManager by lazy {
        context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    }
    /**
     * Shared with the activity's other fragments. It supplies the book, the current CFI, the TTS
     * state, the reading speed and the fragment event stream.
     */
    private val viewModel: RendererViewModel by activityViewModels()
    private var isTtsRequested = false
    /**
     * Read from the arguments in onCreateView. It is 0 when the key is missing, because
     * Bundle.getInt defaults to 0. onResume uses it to look up the data source container.
     */
    private var packageIndex: Int? = null
    private var title: String? = null
    /**
     * Prefix of the URL that showEpubView loads. When it is null, renderUI shows the download
     * layout instead of the page.
     */
    private var baseUrl: String? = null
    /**
     * onResume registers this fragment as its transaction listener, so the download layout shows
     * the progress, cancellation and completion of this package's download.
     */
    private var dataSource: DataSourceContainer? = null
    private var fullScreenViewToggler: FullScreenViewToggler? = null
    /**
     * Set through _nr_setTrace and passed to TraceMachine.enterMethod when onCreateView starts.
     */
    @JvmField
    var _nr_trace: Trace? = null

    override fun _nr_setTrace(trace: Trace?) {
        _nr_trace = trace
    }

    /**
     * Null until onCreateView has read the CFI from the arguments. windowId and spineId are
     * derived from it through cfi.
     */
    private val cfiRef: Long?
        get() = cfi?.cfiRef

    /**
     * Parsed from the CFI string argument and never reassigned afterwards. renderUI can load a
     * different CFI without storing it here, so windowId and spineId keep describing the
     * argument's location.
     */
    private var cfi: CFI? = null

    private val spineId: String?
        get() = cfi?.spineId

    /**
     * cfiRef as a decimal string, so a cfiRef of 42 gives "42". It tags JS calls, filters bus
     * events, and is compared with viewModel.currentWindowId to tell whether this page is the
     * active one.
     */
    private val windowId: String?
        get() = cfiRef?.toString()

    /**
     * Set false when the WebView starts loading and true when loading finishes. The JS executor
     * reads it through a lambda, and the focus scripts run only while it is true. The observer
     * callback does nothing.
     */
    private var isPageLoaded by Delegates.observable(false) { _, _, _ ->
    }

    /**
     * Becomes true when the page's text-to-speech JS module reports that it is ready. Until then,
     * an OnRequestReading event only sets the flags and does not fetch utterances.
     */
    private var isTtsModuleInitialized by Delegates.observable(false) { _, _, _ ->
    }

    /**
     * Asks the view model for the list index of this page's CFI. The result is null when the view
     * model has no index for it.
     */
    fun getItemIndex(): Int? {
        return viewModel.findItemIndexForCfi(cfi)
    }

    /**
     * Reads the lang attribute of the page's root element. evaluateJavascript delivers the result
     * as a JSON string, so the quotes are stripped: "\"en\"" becomes en. The callback runs
     * asynchronously, after this method has already returned.
     */
    fun getLanguageForPage(fetchCallback: LanguageFetchCallback) {
        ePubView.evaluateJavascript(
            "(function() { return document.documentElement.lang })();"
        ) { language ->
            fetchCallback.onLanguageFetched(language.replace("\"", ""))
        }
    }

    /**
     * Stops reading this page: clears the reading flag, stops speech and its focus highlight in
     * the page, and removes any text selection.
     */
    override fun onCancelAction() {
        isReadingPage = false
        clearTTSReading()
        removeAllJSAnnotations()
    }

    /**
     * Hosts whose links on reflowable pages are left for the WebView to load itself, instead of
     * being resolved by onOverrideUrl.
     */
    private val whitelistedHosts = HashSet<String>()

    /**
     * Checks if the host of the given URL is whitelisted.
     *
     * @param url The URL to check.
     * @return `true` if the URL is whitelisted, `false` otherwise.
     */
    private fun isWhitelistedUrl(url: String): Boolean {
        val uri = Uri.parse(url) ?: return false
        val host = uri.host
        return whitelistedHosts.contains(host)
    }

    /**
     * Returning true means this fragment has handled the link, and false lets the WebView load it.
     * A missing activity, view or URL, or a blank URL, returns false. On pre-paginated pages only
     * links to another page are resolved, so an in-page anchor still loads in the WebView. On
     * reflowable pages, links to whitelisted hosts load in the WebView and all others are resolved
     * here.
     */
    override fun onOverrideUrl(view: WebView?, url: String?): Boolean {
        if (activity == null || view == null || url == null || url.isBlank()) return false

        return if (isPrePaginated()) {
            if (isUrlForDifferentPage(url)) {
                resolveLink(view, url)
            } else {
                false
            }
        } else if (isWhitelistedUrl(url)) {
            false
        } else {
            resolveLink(view, url)
        }
    }

    /**
     * True when the URL does not contain the path that NativeGlue returns for the current
     * location. For example, with current path ch02.xhtml, a URL ending in ch02.xhtml#note counts
     * as the same page.
     */
    private fun isUrlForDifferentPage(url: String) = !url.contains(
        NativeGlue.getPathFromCfi(
            viewModel.book.containerRef,
            viewModel.currentCfiRef
        )!!
    )

    /**
     * Throws ViewBindingException while the panel binding is absent, that is, before onCreateView
     * or after onDestroy. Delayed callbacks use mediaBindingOrNull instead, which also requires
     * the fragment to be added and to have a view.
     */
    private val mediaBinding: MediaSyncPanelBinding
        get() = _mediaBinding ?: throw ViewBindingException("Error binding MediaSyncBottomControlPanelLayoutBinding")
    private val mediaBindingOrNull: MediaSyncPanelBinding?
        get() = if (isAdded && view != null) _mediaBinding else null

    fun getTitle(): String? = title

    /**
     * Called by LinkResolver for reflowable pages. It moves the reader to the resolved location
     * through the view model.
     */
    override fun onChangeLocation(cfiRef: Long) {
            viewModel.navigateTo(CFI(cfiRef))
    }

    /**
     * Opens the URL in whatever activity handles ACTION_VIEW. Nothing starts when the fragment has
     * no context.
     */
    override fun onLaunchExternalLinkRequest(externalUrl: String?) {
        (Intent(Intent.ACTION_VIEW).also {
            it.data = Uri.parse(externalUrl)
        }).also {
            context?.startActivity(it)
        }
    }

    /**
     * Always returns true, so the WebView never loads the URL itself. Internal links go to
     * LinkResolver: on pre-paginated pages its result is shown through the activity, which must
     * implement RendererView, and otherwise it reports back to this fragment's
     * LinkResolverListener methods. Any other URL is handed to an ACTION_VIEW activity.
     */
    private fun resolveLink(view: WebView, url: String): Boolean {
        val presenter = RendererPresenter.fromContext(activity)
        if (isInternalLink(url)) {
            if (isPrePaginated()) {
                val rendererView = activity as RendererView
                LinkResolver(url, presenter, LinkNavigationListener { rendererView.showPage(it) }).resolve(context)
            } else {
                LinkResolver(url, presenter, this).resolve(context)
            }
        } else {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        return true
    }

    /**
     * A link is internal when it starts with the local web server address for the book's port, or
     * with the custom scheme prefix checked below.
     */
    private fun isInternalLink(url: String): Boolean {
        val localHostWithPort = Constants.getLocalHostWithPort(viewModel.book.webServerPortNumber)
        return url.startsWith(localHostWithPort) || url.startsWith("mheepub")
    }

    /**
     * True when the whole book uses the pre-paginated layout, or when only this page's rendition
     * type is PRE_PAGINATED. A reflowable book can therefore still contain fixed-layout pages that
     * are treated as pre-paginated here.
     */
    fun isPrePaginated(): Boolean {
        val isPrePaginatedLayout = TextUtils.equals(NativeGlue.getPageLayout(
            viewModel.book.containerRef),
            "pre-paginated")
        val pageRenditionType = viewModel.book.getPageRenditionTypeForLocation(cfi)
        return isPrePaginatedLayout || pageRenditionType == RenditionType.PRE_PAGINATED
    }

    /**
     * Marks this page as the active one, then reattaches the download, view and media panel
     * listeners. It resumes fetching text if reading, re-subscribes the bus, and decides whether a
     * reload or a TTS stop is needed.
     */
    override fun onResume() {
        super.onResume()

        viewModel.currentWindowId = windowId

        dataSource = viewModel.getDataSourceContainer(packageIndex)
        dataSource?.addTransactionStateUIListener(this)

        ePubView.setListener(this)
        initMediaSyncClickListeners()

        if (isReadingPage) {
            findPageText()
        }
        // Re-subscribes the bus that onStop unsubscribed. The subscriber, executor and wrapper are
        // created only if they are still missing.
        setupDataMgrs()
        val pathFromCfi = viewModel.currentCfi?.let {
            SafeNative.getPathFromCfi(viewModel.book.containerRef, it.cfiRef)
        }
        val basePathFromCfi = viewModel.currentCfi?.let {
            SafeNative.getBasePathFromCfi(viewModel.book.containerRef, it.cfiRef)
        }
        // Compares the two paths that the native layer returns for the current location. When
        // currentCfi is null both are null, so the page counts as a base page.
        val isBasePage = pathFromCfi == basePathFromCfi
        val hasFocusTarget = viewModel.currentCfi?.annotationHtmlId != null ||
            viewModel.currentCfi?.searchItem != null
        // shouldReload is set in onCreateView when another page was active. The reload happens
        // only once, and only when there is an annotation or search hit to focus or the location
        // is not a base page. Clearing the flag keeps later resumes from reloading again.
        if (shouldReload && (hasFocusTarget || !isBasePage)) {
            viewModel.requestReload()
            shouldReload = false
        }
        // Speech is still playing on resume. The package index is -1 when cfiRef is null. If the
        // page's data source is available, reading continues; otherwise the panel is detached and
        // reading stops.
        if (viewModel.ttsState.value == TtsState.PLAYING) {
            val pkgIndex = cfiRef?.let { NativeGlue.getPkgIndexForLocation(viewModel.book.containerRef, it) } ?: -1
            if (viewModel.book.isDataSourceAtIndexAvailable(pkgIndex)) {
                findPageText()
            } else {
                if (mediaBinding.root.parent != null) {
                    val parent = mediaBinding.root.parent as ViewGroup
                    parent.removeView(mediaBinding.root)
                }
                isReadingPage = false
                showMediaSyncUI(false)
                clearTTSReading()
            }
        }
    }

     /**
      * Stops the view model's speech and clears the TTS focus highlight in the page. It then
      * re-evaluates the media overlay, which keeps the panel visible on media-overlay pages, and
      * also while isReadingPage is still true.
      */
     fun clearTTSReading() {
        viewModel.stopSpeaking()
         javaScriptExecutor?.executeJS(
             JavaScriptCalls.buildCall("textToSpeechModule.clearFocus"), windowId
         )
         setupMediaOverlay()
    }

    /**
     * Created once by setupDataMgrs, subscribed on each of its calls, and unsubscribed in onStop.
     */
    private var busEventSubscriber: ReaderEventSubscriber? = null

    /**
     * Holds the annotation and widget data managers together with this page's JS executor,
     * registered under windowId.
     */
    private var dataMgrWrapper: DataMgrWrapper? = null

    @Instrumented
    inner class InfiniteScrollBusEventHandler(private val windowId: String, private val containerRef: Long) : ReaderEventSubscriber.EventHandler {
        private fun eventIsMine(event: JavascriptWindowEvent) = event.windowId == windowId

        /**
         * Passes the new size directly to WebSettings.setTextZoom, which treats it as a
         * percentage: 150 draws text at 150 percent.
         */
        override fun onFontSizeChangedEvent(event: FontSizeChangedEvent) {
            ePubView.settings.setTextZoom(event.newFontSize)
        }

        /**
         * Removes every selection range from the page, which closes the page's own text selection.
         */
        override fun onDismissJSContextMenu(event: DismissContextMenuEvent) {
            executeJavaScript("var selection = window.getSelection();"
                    + "for(var i = 0; i < selection.rangeCount; i++) {"
                    + "selection.removeRange(selection.getRangeAt(i));"
                    + "}")
        }

        /**
         * Only the active page responds. An empty utterance list means nothing can be read, so an
         * announcement is spoken instead. Otherwise the page language is fetched before speech
         * starts.
         */
        override fun onGetEPubText(event: UtteranceListEvent) {
            if (viewModel.currentWindowId == windowId) {
                if (event.texts.isEmpty()) {
                    viewModel.speakAnnouncement(
                        resources.getString(R.string.accessibility_pre_paginated_content_cannont_be_read)
                    )
                } else {
                    getLanguageForPage { handleEPubText(event, it) }
                }
            }
        }

        /**
         * Returns without speaking if the view was destroyed while the language was being fetched
         * asynchronously.
         */
        private fun handleEPubText(event: UtteranceListEvent, language: String) {
            bindingOrNull ?: return
            viewModel.startSpeaking(event.texts, language)
            setupMediaOverlay()
        }

        /**
         * Re-evaluates the media overlay and, while reading, either fetches the new page's text
         * or, on pre-paginated pages, announces that it cannot be read. Finally it asks for this
         * window's annotations to be loaded, passing the search term flag.
         */
        override fun onPageFinishedLoading(event: OnPageFinishedLoading) {
            setupMediaOverlay()
            if (isReadingPage) {
                if (!isPrePaginated()) {
                    findPageText()
                } else {
                    viewModel.speakAnnouncement(
                        resources.getString(R.string.accessibility_pre_paginated_content_cannont_be_read)
                    )
                }
            }

            BusProvider.post(LoadAnnotationsEvent(windowId, viewModel.isSearchTermSelected))
        }

        override fun onWebViewScaleHeightOrWidthEvent(event: ViewportChangedEvent) {
        }

        /**
         * Opens the annotation popup only for this window's events, only when the popup manager
         * allows it, and only when the request carries a selection. The event's own windowId is
         * preferred over the captured one.
         */
        @SuppressLint("SuspiciousIndentation")
        override fun onShowJSContextMenu(event: ContextMenuEvent) {
            val rendererPresenter = RendererPresenter.fromContext(activity)

            if (eventIsMine(event) && rendererPresenter!!.annotationsPopupManager().shouldShowPopup()) {
                event.requestProps?.takeIf { it.selection != null }?.let {
                    rendererPresenter.annotationsPopupManager()
                        .launchAnnotationsPopupFromFlexibleLayoutBook(
                            resources.displayMetrics,
                            it,
                            event.windowId ?: windowId
                        )
                }
            }
        }

        /**
         * The response is forwarded only when its raw JSON text contains this page's spineId as a
         * substring. It is then passed to the page's asyncReturn.response together with its
         * callback id, and JSON that fails to parse is logged instead.
         */
        override fun onAsyncReturnResponseEvent(event: AsyncReturnEvent) {
            if (spineId != null &&
                    event.jsonResponse.contains(spineId!!)
            ) {
                try {
                    executeJavaScript(
                        JavaScriptCalls.buildCall(
                            "asyncReturn.response",
                            event.callbackId,
                            JSONObject(event.jsonResponse)
                        )
                    )
                } catch (e: JSONException) {
                    LogInstrumentation.e(
                        InfiniteScrollBusEventHandler::class.java.simpleName,
                        "Error ",
                        e
                    )
                    e.printStackTrace()
                }
            }
        }

        /**
         * Passes the module initialization to the customization manager, together with the
         * annotation data manager and this fragment.
         */
        override fun onModuleInitializedEvent(event: ModuleInitializedEvent) {
            viewModel.customizationManager.onModuleInitializedEvent(event, viewModel.annotationDataMgr, this@InfiniteScrollFragment)
        }

        /**
         * Waits 600 ms and focuses the highlight only if the view still exists. A null annotation
         * id becomes an empty string, which focusOnHighlightById rejects.
         */
        override fun onFocusAnnotationEvent(event: FocusAnnotationEvent) {
            if(event.windowId == windowId) {
                mainHandler.postDelayed({
                    if (bindingOrNull != null) {
                        focusOnHighlightById(event.annotationId ?: "")
                    }
                }, 600)
            }
        }

        override fun onUpdateMediaSyncButtonUI(event: UpdateMediaSyncButtonEvent) {
            toggleMediaSyncButtonPlayView(event.shouldShowPause)
        }

        /**
         * While reading, moves to the next page, flags autoplay and restarts the player. Otherwise
         * it stops playback and clears the audio highlight, listeners and selection.
         */
        override fun onCurrentMediaSeqPlayFinished(event: AudioSyncCompleteEvent) {
            if (isReadingPage) {
                viewModel.doNavigation(true)
                shouldAutoPlayMediaSyncOnThisPage = true
                mediaSyncManager?.stop(requireContext())
                mediaSyncManager?.play()
            } else {
                stopAndResetAudioSync()
            }
        }

        /**
         * Highlights the element now playing, using the CSS class name that NativeGlue reports for
         * media overlays.
         */
        override fun onCurrentMediaSequencePlayStarted(event: MediaSequencePlayStartedEvent) {
            val mediaOverlayClass = NativeGlue.getMediaOverlayClass(containerRef)
            executeJavaScript(
                JavaScriptCalls.buildCall(
                    "window.AudioSyncModule.addAudioHighlight",
                    event.elementId,
                    mediaOverlayClass
                )
            )
        }

        /**
         * After a parallel audio segment ends, removes the click listeners and the audio highlight
         * from the page.
         */
        override fun onCurrentMediaSeqParPlayFinished(event: MediaSeqParPlayFinishedEvent) {
            removeAudioListeners()
            removeAudioSyncHighlight()
        }

        /**
         * Sends one JS call per element id so that each element responds to clicks.
         */
        override fun onInitJSListenersEvent(event: InitJSListenersEvent) {
            event.elementIds.forEach {
                executeJavaScript(JavaScriptCalls.buildCall(
                        "window.AudioSyncModule.makeElementListenForClick",
                        it
                    )
                )
            }
        }

        /**
         * Starts playback as soon as the player is prepared, on the book's first page or when the
         * previous sequence requested autoplay.
         */
        override fun onMediaPlayerPreparationComplete(event: MediaPlayerPreparedEvent) {
            if (isThisFirstPageOfMediaSyncEpub) {
                mediaSyncManager?.startPlayback()
            } else if (shouldAutoPlayMediaSyncOnThisPage) {
                mediaSyncManager?.startPlayback()
            }
        }

        /**
         * Lets a later OnRequestReading fetch the text immediately instead of waiting for a page
         * load.
         */
        override fun onTextToSpeechModuleInitialized(event: TextToSpeechInitializedEvent) {
            isTtsModuleInitialized = true
        }

        /**
         * A table-of-contents jump stops any media overlay playback.
         */
        override fun onTOCItemClicked(event: TocItemClickedEvent) {
            mediaSyncManager?.stop(context)
        }

        /**
         * Same JS call as the fragment-level removeAudioListeners, but sent under this handler's
         * windowId.
         */
        private fun removeAudioListeners() {
            executeJavaScript(JavaScriptCalls.buildCall("window.AudioSyncModule.clearAllElementsOfListening"))
        }

        /**
         * Uses the handler's containerRef to look up the overlay class, so it matches the class
         * used for addAudioHighlight.
         */
        private fun removeAudioSyncHighlight() {
            executeJavaScript(
                JavaScriptCalls.buildCall(
                    "window.AudioSyncModule.removeAudioHighlight",
                    NativeGlue.getMediaOverlayClass(containerRef)
                )
            )
        }

        /**
         * Tags the call with the windowId captured by the handler, not the fragment's current
         * value.
         */
        private fun executeJavaScript(jsStatement: String) {
            javaScriptExecutor?.executeJS(jsStatement, windowId)
        }

    }

    /**
     * Both bindings are set in onCreateView and cleared in onDestroy.
     */
    private var _binding: InfiniteScrollBinding? = null
    private var _mediaBinding: MediaSyncPanelBinding? = null

    /**
     * Throws through binding when no view binding exists.
     */
    val ePubView: EPubView
        get() = binding.ePubView
    private val binding: InfiniteScrollBinding
        get() = _binding ?: throw ViewBindingException("Error binding InfiniteScrollFragment")

    /**
     * Null unless the fragment is added and has a view, so delayed and asynchronous callbacks can
     * return early.
     */
    private val bindingOrNull: InfiniteScrollBinding?
        get() = if (isAdded && view != null) _binding else null

    /**
     * True when this fragment was created while another page was active. onResume consumes it
     * once.
     */
    private var shouldReload = false
    /**
     * Read from the arguments. When true, showEpubView scrolls to the bottom, or sets pageFlipping
     * when no touch is down.
     */
    private var shouldScrollToBottom = false
    /**
     * Created by setupMediaOverlay on pages with a media sequence. While it is null, the play and
     * stop buttons control text-to-speech instead.
     */
    private var mediaSyncManager: AudioSyncPlayer? = null

    /**
     * Determines whether this is the first epub page being loaded. A flag specific to media sync related epubs
     * Helps track when to start playing the first media sync page on the very first open.
     */
    private var isThisFirstPageOfMediaSyncEpub = false
    /**
     * Set when a sequence finishes while reading, so the player prepared for the next page starts
     * playing.
     */
    private var shouldAutoPlayMediaSyncOnThisPage = false
    /**
     * Held as fields so that every onResume attaches the same listener instances.
     */
    private val playPauseClickListener: View.OnClickListener = View.OnClickListener {onPlayPauseClicked()}
    private val stopClickListener: View.OnClickListener = View.OnClickListener {onStopClicked()}

    /**
     * Stops bus delivery while the fragment is not started; onResume subscribes again through
     * setupDataMgrs.
     */
    override fun onStop() {
        super.onStop()
        busEventSubscriber?.unsubscribe()
    }

    /**
     * Drops pending main-thread callbacks, detaches the full screen toggler and releases both
     * bindings.
     */
    override fun onDestroy() {
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        ePubView.setFullScreenViewToggler(null)
        _binding = null
        _mediaBinding = null
    }

    /**
     * Drops pending callbacks and the executor, so setupDataMgrs builds a new executor tied to the
     * next view's lifecycle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainHandler.removeCallbacksAndMessages(null)
        javaScriptExecutor = null
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Shows the container's progress, for example "Downloading 40%", and turns the button into
     * Cancel.
     */
    override fun onTransactionInProgress(dataSourceContainer: DataSourceContainer?) {
        _binding?.let {
            val progress = dataSourceContainer?.transactionProgress
            it.downloadLayout.downloadButton.text = "Cancel"
            it.downloadLayout.progressTitle.text = "Downloading $progress%"
        }
    }

    /**
     * Resets the button label, which also serves as the download state.
     */
    override fun onTransactionCancelled(dataSourceContainer: DataSourceContainer?) {
        _binding?.let {
            it.downloadLayout.downloadButton.text = "Download"
            it.downloadLayout.progressTitle.text = ""
        }
    }

    /**
     * Reloads the page once the data is available, and announces the finished download on the bus.
     */
    override fun onTransactionFinished(dataSourceContainer: DataSourceContainer?) {
        viewModel.requestReload()
        BusProvider.post(DownloadFinishedEvent())
    }

    override fun onThrowErrorPrompt() {
        LogInstrumentation.e(TAG, "onThrowErrorPrompt() invoked, error encountered when trying to open a link")
    }

    /**
     * Inflates the page layout, and inflates the media panel without a parent, because
     * showMediaSyncUI later adds it to the activity's content view. If reading the trace field
     * raises NoSuchFieldError, tracing starts with no trace.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        try {
            TraceMachine.enterMethod(_nr_trace, "InfiniteScrollFragment#onCreateView", null )
        } catch (e: NoSuchFieldError) {
            TraceMachine.enterMethod(null, "InfiniteScrollFragment#onCreateView", null);
        }
        super.onCreateView(inflater, container, savedInstanceState);

        val view = inflater.inflate(R.layout.fragment_infinite_scroll, container, false)
        _binding = InfiniteScrollBinding.bind(view)

        val layout = layoutInflater.inflate(R.layout.media_sync_bottom_control_panel_layout, null, false)
        _mediaBinding = MediaSyncPanelBinding.bind(layout)

        // A missing CFI string leaves cfi null. Bundle.getInt returns 0 and getBoolean returns
        // false for missing keys.
        arguments?.run {
            cfi = getString(CFI_STRING_REP)?.let { CFI(it) }
            ePubView.delegate = getParcelable<PageDelegate>(DELEGATE_BUNDLE_KEY)
            ePubView.webViewClientEvtListener = this@InfiniteScrollFragment
            baseUrl = getString(BASE_PATH_BUNDLE_KEY)
            title = getString(TITLE_BUNDLE_KEY)
            packageIndex = getInt(PACKAGE_INDEX_BUNDLE_KEY)
            shouldScrollToBottom = getBoolean(SHOULD_PAGE_SCROLL_TO_BOTTOM)
        }

        // Records whether another page was active when this one was created. onResume uses this to
        // request a reload.
        shouldReload = viewModel.currentWindowId != windowId
        binding.root.overScrollMode = View.OVER_SCROLL_NEVER
        ePubView.overScrollMode = View.OVER_SCROLL_NEVER
        ePubView.setFullScreenViewToggler(viewModel.fullScreenViewToggler)
        binding.downloadLayout.chapterTitleLabel.text = arguments?.getString(TITLE_BUNDLE_KEY)
        binding.downloadLayout.progressTitle.text = ""
        isThisFirstPageOfMediaSyncEpub = true
        // The button's label is its state. Download starts a download and becomes Cancel, and
        // Cancel stops it and becomes Download. The transaction callbacks write the same labels.
        binding.downloadLayout.downloadButton.setOnClickListener {
            if (binding.downloadLayout.downloadButton.text == "Download") {
                binding.downloadLayout.downloadButton.text = "Cancel"
                binding.downloadLayout.progressTitle.text = "Downloading 0%"
                viewModel.startDownload()
            } else if (binding.downloadLayout.downloadButton.text == "Cancel") {
                binding.downloadLayout.downloadButton.text = "Download"
                binding.downloadLayout.progressTitle.text = ""
                viewModel.cancelDownload()
            }
        }
        val root = binding.root

        TraceMachine.exitMethod();
        return root;
    }

    /**
     * Marks the page as not loaded, which the JS executor and the focus scripts check.
     */
    override fun onPageStartedLoading(view: WebView?, url: String?) {
        isPageLoaded = false
    }


    /**
     * setupDataMgrs must run first, because the executor needs viewLifecycleOwner. renderUI then
     * loads the page, and fragment events are observed only while the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDataMgrs()
        renderUI()
        viewModel.fragmentEvents.observe(viewLifecycleOwner) { handleFragmentEvent(it) }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                repeatOnLifecycleUnused()
            }
        }
    }

    /**
     * The panel is shown when the book has media overlays and the view model's current location
     * has a media sequence. The first time, this creates the player for that location; later calls
     * reset it and play again. The panel also stays visible while reading with TTS.
     */
    private fun setupMediaOverlay() {
        val containerRef = viewModel.book.containerRef
        val shouldShowMediaSyncUI = NativeGlue.hasMediaOverlay(containerRef) &&
                NativeGlue.GetMediaSequenceForLocation(containerRef, viewModel.currentCfiRef) != null
        if (shouldShowMediaSyncUI) {
            if (mediaSyncManager == null) {
                mediaSyncManager = AudioSyncPlayer(containerRef, viewModel.currentCfiRef, requireContext())
            } else {
                stopAndResetAudioSync()
                mediaSyncManager?.play()
            }
        }
        showMediaSyncUI(shouldShowMediaSyncUI || isReadingPage)
    }

    /**
     * Loads the page for the given CFI (or the current one), or shows the download view when there is
     * no CFI or base URL to load.
     */
    private fun renderUI(newCfi: CFI? = null) {
        // Skips reloading when the CFI and its annotation id are unchanged. On the first call from
        // onViewCreated, newCfi is null while this.cfi is set, so the argument's page loads. An
        // update with the same CFI but a different annotation id loads again.
        if (this.cfi == newCfi && this.cfi?.annotationHtmlId == newCfi?.annotationHtmlId) return
        val cfi = newCfi ?: this.cfi
        val baseUrl = baseUrl

        if (cfi != null && baseUrl != null){
            // Exposes the page bridge to JS under the name Android. Its lambda supplies the cfiRef
            // of the CFI being loaded.
            val rendererPresenter: RendererPresenter? = RendererPresenter.fromContext(context)
            ePubView.addJavascriptInterface(
                AndroidJSIntfImpl(requireContext(), rendererPresenter!!) { cfi.cfiRef },
                "Android"
            )
            showEpubView(binding, baseUrl, cfi, shouldScrollToBottom)
        } else {
            showDownloadView(binding)
        }
    }

    private fun showEpubView(binding: InfiniteScrollBinding, baseUrl: String, cfi: CFI, shouldScrollToBottom: Boolean) {
            binding.ePubView.visible()
            binding.downloadLayout.root.gone()
            binding.topPeekAView.updateLayoutParams { height = 0 }
            binding.bottomPeekAView.updateLayoutParams { height = 0 }
            val page = SafeNative.getPathFromCfi(viewModel.book.containerRef, cfi.cfiRef)
            val query = if (viewModel.additionalUrlArguments.first == page) {
                val additionalArguments = viewModel.additionalUrlArguments.second as String
                viewModel.resetAdditionalUrlArguments()
                additionalArguments
            } else ""
            val url = "$baseUrl/$page$query"
            binding.ePubView.loadUrl(url)
            // With a touch down, the page scrolls by script right away; otherwise the view's
            // pageFlipping flag is set.
            if (shouldScrollToBottom) {
                if (binding.ePubView.touchDown) {
                    binding.ePubView.evaluateJavascript("window.scrollTo(0, document.body.scrollHeight);", null)
                } else {
                    binding.ePubView.pageFlipping = true
                }
            }
    }

    /**
     * Hides the page, stops any reading, detaches the media panel and collapses the page view's
     * height to 0.
     */
    private fun showDownloadView(binding: InfiniteScrollBinding) {
            binding.ePubView.gone()
            binding.downloadLayout.root.visible()
            isReadingPage = false
            clearTTSReading()
            binding.apply {
                if (mediaBinding.root.parent != null) {
                    val parent = mediaBinding.root.parent as ViewGroup
                    parent.removeView(mediaBinding.root)
                }
                ePubView.updateLayoutParams { height = 0 }
        }
    }

    /**
     * Stores cfiRef in the page as window.windowId, then marks the page as loaded.
     */
    override fun onPageFinishedLoading(view: WebView?, url: String?) {
        cfiRef?.let { view?.evaluateJavascript("window.windowId = '$it'", null) }
        isPageLoaded = true
    }

    /**
     * Treats a request to download a data source as navigation to its location.
     */
    override fun onDownloadDataSrcRequest(dataSourceIndex: Int, cfiRef: Long) {
        onChangeLocation(cfiRef)
    }

            override fun onReloadWebViewRequest(resolvedUrl: String?) {
        viewModel.requestReload()
    }

    /**
     * Events are addressed by CFI string, so other pages ignore them. getContentIfNotHandled
     * returns null once an event has been consumed, which falls into the empty branch.
     */
    private fun handleFragmentEvent(event: Event<FragmentEvent>) {
        if (!event.isMine(cfi?.cfiStringRepresentation)) return

        when (val contentIfNotHandled = event.getContentIfNotHandled()) {
            is FragmentEvent.OnRequestReading -> {
                // If the TTS module is not ready yet, reading starts from the next page-load event
                // instead, because isReadingPage is now set.
                isTtsRequested = true
                isReadingPage = true
                if (isTtsModuleInitialized) findPageText()
            }
            is FragmentEvent.OnRequestExecuteJavaScript -> {
                javaScriptExecutor?.executeJS(contentIfNotHandled.javaScriptToExecute, windowId)
            }
            is FragmentEvent.OnRequestUpdateDataTarget -> renderUI(contentIfNotHandled.cfi)
            is FragmentEvent.OnRequestShowLocation -> {
                // Bottom uses the same script-or-pageFlipping rule as showEpubView. Top scrolls
                // the view to 0,0.
                if (contentIfNotHandled.isBottom) {
                    binding.ePubView.apply {
                        if (touchDown) {
                            evaluateJavascript("window.scrollTo(0, document.body.scrollHeight);", null)
                        } else {
                            pageFlipping = true
                        }
                    }
                } else {
                    binding.ePubView.scrollTo(0, 0)
                }
            }
            is FragmentEvent.OnRequestRestoreImageFocus -> forceFocusOnWebViewImage(contentIfNotHandled.imageSrc)
            null -> {}
        }
    }

    /**
     * Called on every resume, so the panel's buttons always target this fragment.
     */
    private fun initMediaSyncClickListeners() {
        mediaBinding.playPauseButton.setOnClickListener(playPauseClickListener)
        mediaBinding.apply {
            stopButton.setOnClickListener(stopClickListener)
            speedControlButton.setOnClickListener { toggleSpeedControlPanel() }
            speedControlSlow.setOnClickListener { selectSlowSpeed() }
            speedControlNormal.setOnClickListener { selectNormalSpeed() }
            speedControlFast.setOnClickListener { selectFastSpeed() }
        }
    }

    /**
     * Swaps the icon and sets the content description and tooltip to the same Pause or Play text.
     */
    fun toggleMediaSyncButtonPlayView(shouldShowPause: Boolean) {
        if (shouldShowPause) {
            with(mediaBinding.playPauseButton) {
                val contentDescription = getString(R.string.tts_notification_pause)
                setDrawable(R.drawable.audio_sync_pause)
                this.contentDescription = contentDescription
                this.tooltipText = contentDescription
            }
        } else {
                with(mediaBinding.playPauseButton) {
                    val contentDescription = getString(R.string.tts_notification_play)
                    setDrawable(R.drawable.audio_sync_play)
                    this.contentDescription = contentDescription
                    this.tooltipText = contentDescription
                }
            }
    }

    private fun onPlayPauseClicked() {
        val mediaSyncManager = mediaSyncManager
        if (mediaSyncManager != null) {
            // state 3: audio is playing
            if (mediaSyncManager.state == 3) {
                mediaSyncManager.pause()
                // Cancels and drops the progress timer while paused.
                mediaSyncManager.progressTimer?.let {
                    it.cancel()
                    mediaSyncManager.progressTimer = null
                }
                toggleMediaSyncButtonPlayView(false)
            } else {
                mediaSyncManager.play()
                toggleMediaSyncButtonPlayView(true)
            }
            return
        }
        // Without a media overlay player, the button pauses speech that is playing and resumes it
        // otherwise, through the view model.
        if (viewModel.ttsState.value == TtsState.PLAYING) {
            toggleMediaSyncButtonPlayView(false)
            viewModel.pauseSpeaking()
            removeAllJSAnnotations()
        } else {
            toggleMediaSyncButtonPlayView(true)
            viewModel.resumeSpeaking()
        }
    }

    /**
     * With a player, only a playing player is stopped. In other states the button does nothing.
     * Without a player, text-to-speech reading ends.
     */
    private fun onStopClicked() {
        val mediaSyncManager = mediaSyncManager
        if (mediaSyncManager != null) {
            if (mediaSyncManager.state == 3) {
                stopAndResetAudioSync()
            }
            return
        }
        isReadingPage = false
        clearTTSReading()
    }

    private fun toggleSpeedControlPanel() {
        if (mediaBinding.speedControlPanel.isVisible) hideSpeedControlPanel()
        else showSpeedControlPanel()
    }

    private fun selectSlowSpeed() {
        setSpeedControl(TTSMgr.TTSSpeed.SLOW)
    }

    private fun selectNormalSpeed() {
        setSpeedControl(TTSMgr.TTSSpeed.NORMAL)
    }

    private fun selectFastSpeed() {
        setSpeedControl(TTSMgr.TTSSpeed.FAST)
    }

    /**
     * Takes the page out of focus and out of accessibility traversal.
     */
    private fun disableContentFocus() {
        ePubView.isFocusable = false
        ePubView.isFocusableInTouchMode = false
        ePubView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    private fun enableContentFocus() {
        ePubView.isFocusable = true
        ePubView.isFocusableInTouchMode = true
        ePubView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    /**
     * Brings the panel to the front. With accessibility on and focus outside the panel, it
     * announces the controls after 500 ms, only if the view still exists. After 1500 ms it sends a
     * focus event to the play button if the panel binding remains.
     */
    private fun focusAndAnnouncePlaybackControls() {
        mediaBinding.mediaSyncBottomControlPanel.apply {
            visible()
            bringToFront()
        }

        if (accessibilityManager.isEnabled && !mediaPanelInFocus()) {
            val event = AccessibilityEvent.obtain()
            event.apply {
                eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                className = this@InfiniteScrollFragment.javaClass.name
                packageName = context?.packageName
                text.add(getString(R.string.media_controls_begin))
            }

            mainHandler.postDelayed({
                if (isAdded && view != null) {
                    accessibilityManager.sendAccessibilityEvent(event)
                }
            }, 500)

            mediaBinding.mediaSyncBottomControlPanel.focusable = View.NOT_FOCUSABLE
        }

        mediaBinding.speedControlButton.setAccessibilityHint(getString(R.string.media_controls_end))
        mainHandler.postDelayed(
            Runnable {
                mediaBindingOrNull?.playPauseButton?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }, 1500)
    }

    /**
     * True when any view inside the control panel or the speed panel has focus.
     */
    private fun mediaPanelInFocus(): Boolean {
        if (mediaBinding.mediaSyncBottomControlPanel.descendants.any { it.isFocused })
            return true
        if (mediaBinding.speedControlPanel.descendants.any { it.isFocused }) {
            return true
        }
        return false
    }

    /**
     * Sends a focus event as the WebView and makes the page important for accessibility again,
     * provided the view still exists.
     */
    private fun announceHighlightFocus() {
        val binding = bindingOrNull ?: return

        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        event.className = "android.webkit.WebView"
        event.packageName = context?.packageName

        accessibilityManager.sendAccessibilityEvent(event)
        binding.ePubView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
    }

    /**
     * Helper method to ensure fragment is attached before focusing on views
     */
    private fun focusViewDelayed(view: View, delayTimeMill: Long=500L) {
        mainHandler.postDelayed({ focusViewNow(view) }, delayTimeMill)

    }

    /**
     * Does nothing once the fragment is detached.
     */
    private fun focusViewNow(view: View) {
        if (!isAdded) {
            return
        }

        view.requestFocus()
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    /**
     * A view can have only one parent, so the panel is removed from its old parent before being
     * added to the activity's content view. Otherwise addView throws IllegalStateException.
     */
    private fun showMediaSyncUI(shouldShowMediaSyncUI: Boolean) {
        if (shouldShowMediaSyncUI) {
            if (mediaBinding.root.parent != null) {
                val parent = mediaBinding.root.parent as ViewGroup
                parent.removeView(mediaBinding.root)
            }
            (activity?.findViewById<View>(android.R.id.content) as ViewGroup).addView(
                mediaBinding.root
            )
            focusAndAnnouncePlaybackControls()
            if (isReadingPage) toggleMediaSyncButtonPlayView(true)
        } else {
            activity?.findViewById<ViewGroup>(android.R.id.content)?.removeView(
                mediaBinding.root
            )
        }
    }

    /**
     * Clears the page's audio listeners, highlight and selection before stopping the player.
     */
    private fun stopAndResetAudioSync() {
        removeAudioListeners()
        removeAudioSyncHighlight()
        removeAllJSAnnotations()
        mediaSyncManager?.stop(context)
    }

    private fun removeAudioListeners() = javaScriptExecutor?.executeJS(
        JavaScriptCalls.buildCall("window.AudioSyncModule.clearAllElementsOfListening"), windowId
    )

    private fun removeAudioSyncHighlight() = javaScriptExecutor?.executeJS(
        JavaScriptCalls.buildCall("window.AudioSyncModule.removeAudioHighlight", NativeGlue.getMediaOverlayClass(viewModel.book.containerRef)),
        windowId
    )

    private fun removeAllJSAnnotations() {
        javaScriptExecutor?.executeJS(
                "var selection = window.getSelection();"
                + "for(var i = 0; i < selection.rangeCount; i++) {"
                + "selection.removeRange(selection.getRangeAt(i));"
                + "}", windowId)
    }

    /**
     * Safe to call repeatedly. The subscriber is created once, with an empty window id when
     * windowId is null, and subscribed on each call. A new executor is registered with any
     * existing wrapper; the wrapper is created only after the executor, since it reads it with !!.
     */
    private fun setupDataMgrs() {
        if (busEventSubscriber == null) {
            busEventSubscriber = ReaderEventSubscriber(InfiniteScrollBusEventHandler(windowId ?: "", viewModel.book.containerRef))
        }
        busEventSubscriber?.subscribe()
        if (javaScriptExecutor == null) {
            javaScriptExecutor =
                InfiniteScrollWebViewJSExecutor(ePubView, viewLifecycleOwner.lifecycle) { isPageLoaded }
            dataMgrWrapper?.addJsExecutor(windowId, javaScriptExecutor!!)
        }

        if (dataMgrWrapper == null) {
            val wrapper = DataMgrWrapper(viewModel.annotationDataMgr, viewModel.widgetDataMgr)
            wrapper.addJsExecutor(windowId, javaScriptExecutor!!)
            dataMgrWrapper = wrapper
        }
    }

    /**
     * Runs only with accessibility enabled and a non-empty id. The script finds the element with
     * class annotation-id-<id>, makes it focusable, scrolls it to the centre and focuses it after
     * 500 ms. It returns true or false.
     */
    fun focusOnHighlightById(annotationId: String)  {
        if (!accessibilityManager.isEnabled) return
        if (annotationId.isEmpty()) {
            LogInstrumentation.w(TAG, "Cannot focus on highlight: highlightId is empty")
            return
        }

        val script = """
        (function() {
            var element = document.querySelector('.annotation-id-$annotationId');
            if (element) {
                element.tabIndex = 0;
                element.scrollIntoView({behavior: 'smooth', block: 'center'});
                
                setTimeout(function() {
                    if (document.activeElement && document.activeElement != document.body) {
                        document.activeElement.blur();
                    }
                    element.focus();
                }, 500);
                
                return true;
            } else {
                console.error("Element with annotation ID $annotationId not found");
                return false;
            }
        })();
    """.trimIndent()

        if (isPageLoaded && windowId != null) {
            ePubView.evaluateJavascript(script, ::onFocusResult)
        }
    }

    /**
     * evaluateJavascript delivers true as the string "true"; only then is focus announced, after
     * 800 ms.
     */
    private fun onFocusResult(result: String) {
        if (result == "true") {
            mainHandler.postDelayed({
                announceHighlightFocus()
            }, 800)
        }
    }

    /**
     * Runs only with accessibility enabled. The first image whose src equals the path, whose src
     * ends with /filename, or whose src attribute contains the filename gets focus. For
     * images/fig1.png the filename is fig1.png.
     */
    private fun forceFocusOnWebViewImage(fullPath: String) {
        if (!accessibilityManager.isEnabled) return

        // Extract just the filename for fallback matching
        val filename = fullPath.substringAfterLast('/')

        ePubView.requestFocus()

        // JavaScript that finds the image by path or filename and focuses it
        val script = """
          (function() {
              const images = document.getElementsByTagName('img');
              for (let i = 0; i < images.length; i++) {
                const img = images[i];
                const src = img.src || '';
                const attrSrc = img.getAttribute('src') || '';
                if (src === "$fullPath" || 
                    src.endsWith('/$filename') || 
                    attrSrc.includes("$filename")) {
                  img.tabIndex = 0;
                  img.scrollIntoView({behavior: 'smooth', block: 'center'});
                  document.activeElement.blur();
                  
                  setTimeout(function() {
                    img.blur();
                    img.focus({preventScroll: true});
                  }, 500);
                  
                  return true;
                }
              }
              return false;
            })();
        """.trimIndent()

        if (isPageLoaded && windowId != null) {
            ePubView.evaluateJavascript(script) { result ->
                onImageFocusResult(result)
            }
        }
    }

    /**
     * Same announcement as announceHighlightFocus, used after an image was focused.
     */
    private fun announceImageFocus() {
            val binding = bindingOrNull ?: return

            val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            event.className = "android.webkit.WebView"
            event.packageName = context?.packageName

            accessibilityManager.sendAccessibilityEvent(event)
        binding.ePubView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        }

    /**
     * Announces after 800 ms, only when the script reported a match.
     */
    private fun onImageFocusResult(result: String) {
        if (result == "true") {
            mainHandler.postDelayed({
                announceImageFocus()
            }, 800)
        }
    }

    /**
     * Updates the menu and the view model only when the speed changes. It always hides the panel
     * and returns focus to the speed button after 500 ms.
     */
    private fun setSpeedControl(speed: TTSMgr.TTSSpeed) {
        if (viewModel.readingSpeed != speed) {
            updateCurrentSelectedSpeedMenuItem(speed)
            viewModel.readingSpeed = speed
        }
        mediaBinding.speedControlPanel.invisible()
        focusViewDelayed(mediaBinding.speedControlButton)
    }

    /**
     * Marks the current speed, announces the open panel with its name when accessibility is on,
     * and moves focus to the current speed's item.
     */
    private fun showSpeedControlPanel() {
        updateCurrentSelectedSpeedMenuItem(viewModel.readingSpeed)
        mediaBinding.speedControlPanel.apply {
            visible()
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        }
        val currentSpeed = viewModel.readingSpeed

        if (accessibilityManager.isEnabled) {
            val event = AccessibilityEvent.obtain()
            event.apply {
                eventType = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                className = this@InfiniteScrollFragment.javaClass.name
                packageName = context?.packageName
                text.add(getString(R.string.media_controls_speed_panel_open, currentSpeed.name))
            }
            accessibilityManager.sendAccessibilityEvent(event)

            mediaBinding.mediaSyncBottomControlPanel.focusable = View.NOT_FOCUSABLE
        }

        when (currentSpeed) {
            TTSMgr.TTSSpeed.SLOW -> focusViewDelayed(mediaBinding.speedControlSlow)
            TTSMgr.TTSSpeed.NORMAL -> focusViewDelayed(mediaBinding.speedControlNormal)
            TTSMgr.TTSSpeed.FAST -> focusViewDelayed(mediaBinding.speedControlFast)
        }
    }

    private fun hideSpeedControlPanel() {
        mediaBinding.speedControlPanel.invisible()
    }

    /**
     * Gives each item its position out of 3, such as 2 of 3 for normal. Only the selected speed
     * gets the selected modifier.
     */
    private fun updateSpeedContentDescriptions(speed: TTSMgr.TTSSpeed) {
        val slowPos = String.format(getString(R.string.accessibility_list_item), 1, 3)
        val normalPos = String.format(getString(R.string.accessibility_list_item), 2, 3)
        val fastPos = String.format(getString(R.string.accessibility_list_item), 3, 3)

        when (speed) {
            TTSMgr.TTSSpeed.SLOW -> {
                mediaBinding.speedControlSlow.contentDescription = "$slowPos ${getString(R.string.tts_speed_slow)}, ${getString(R.string.menu_item_selected_modifier)}"
                mediaBinding.speedControlNormal.contentDescription = "$normalPos ${getString(R.string.tts_speed_normal)}, ${getString(R.string.menu_item_modifier)}"
                mediaBinding.speedControlFast.contentDescription = "$fastPos ${getString(R.string.tts_speed_fast)}, ${getString(R.string.menu_item_modifier)}"
            }
            TTSMgr.TTSSpeed.NORMAL -> {
                mediaBinding.speedControlSlow.contentDescription = "$slowPos ${getString(R.string.tts_speed_slow)}, ${getString(R.string.menu_item_modifier)}"
                mediaBinding.speedControlNormal.contentDescription = "$normalPos ${getString(R.string.tts_speed_normal)}, ${getString(R.string.menu_item_selected_modifier)}"
                mediaBinding.speedControlFast.contentDescription = "$fastPos ${getString(R.string.tts_speed_fast)}, ${getString(R.string.menu_item_modifier)}"
            }
            TTSMgr.TTSSpeed.FAST -> {
                mediaBinding.speedControlSlow.contentDescription = "$slowPos ${getString(R.string.tts_speed_slow)}, ${getString(R.string.menu_item_modifier)}"
                mediaBinding.speedControlNormal.contentDescription = "$normalPos ${getString(R.string.tts_speed_normal)}, ${getString(R.string.menu_item_modifier)}"
                mediaBinding.speedControlFast.contentDescription = "$fastPos ${getString(R.string.tts_speed_fast)}, ${getString(R.string.menu_item_selected_modifier)}"
            }
        }
    }

    /**
     * A null speed changes nothing and sends no announcement.
     */
    private fun updateCurrentSelectedSpeedMenuItem(selectedSpeed: TTSMgr.TTSSpeed?) {
        when (selectedSpeed) {
            TTSMgr.TTSSpeed.SLOW -> {
                selectSpeedMenuItem(mediaBinding.speedControlSlow, mediaBinding.speedControlSlowSelectedIcon)
                deselectSpeedMenuItem(mediaBinding.speedControlNormal, mediaBinding.speedControlNormalSelectedIcon)
                deselectSpeedMenuItem(mediaBinding.speedControlFast, mediaBinding.speedControlFastSelectedIcon)

                updateSpeedContentDescriptions(selectedSpeed)
            }

            TTSMgr.TTSSpeed.NORMAL -> {
                deselectSpeedMenuItem(mediaBinding.speedControlSlow, mediaBinding.speedControlSlowSelectedIcon)
                selectSpeedMenuItem(mediaBinding.speedControlNormal, mediaBinding.speedControlNormalSelectedIcon)
                deselectSpeedMenuItem(mediaBinding.speedControlFast, mediaBinding.speedControlFastSelectedIcon)

                updateSpeedContentDescriptions(selectedSpeed)
            }

            TTSMgr.TTSSpeed.FAST -> {
                deselectSpeedMenuItem(mediaBinding.speedControlSlow, mediaBinding.speedControlSlowSelectedIcon)
                deselectSpeedMenuItem(mediaBinding.speedControlNormal, mediaBinding.speedControlNormalSelectedIcon)
                selectSpeedMenuItem(mediaBinding.speedControlFast, mediaBinding.speedControlFastSelectedIcon)

                updateSpeedContentDescriptions(selectedSpeed)
            }
            null -> {}
        }

        if (accessibilityManager.isEnabled && selectedSpeed != null) {
            val event = AccessibilityEvent.obtain()
            event.apply {
                eventType = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                className = this@InfiniteScrollFragment.javaClass.name
                packageName = context?.packageName
                text.add(getString(R.string.media_controls_speed_selected, selectedSpeed))
            }
            accessibilityManager.sendAccessibilityEvent(event)

            mediaBinding.mediaSyncBottomControlPanel.focusable = View.NOT_FOCUSABLE
        }
    }

    /**
     * Selected items use colour c15 and show their check icon.
     */
    private fun selectSpeedMenuItem(item: TextView, icon: ImageView) {
        item.setTextColor(requireContext().getColor(R.color.reader_spec_c15))
        icon.visible()

    }

    private fun deselectSpeedMenuItem(item: TextView, icon: ImageView) {
        item.setTextColor(requireContext().getColor(R.color.reader_spec_c16))
        icon.invisible()
    }

    private fun CoroutineScope.repeatOnLifecycleUnused() {
    }

    /**
     * Only the active page asks its text-to-speech module for its utterances.
     */
    private fun findPageText() {
        if (viewModel.currentWindowId == windowId) {
                javaScriptExecutor?.executeJS(
                    JavaScriptCalls.buildCall("textToSpeechModule.getUtterances"), windowId
                )
        }
    }

    /**
     * Only stored here; onCreateView gives the page view the view model's toggler instead.
     */
    fun setFullScreenViewToggler(fullScreenViewToggler: FullScreenViewToggler) {
        this.fullScreenViewToggler = fullScreenViewToggler
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    companion object {
        private const val TAG = "InfiniteScrollFragment"

        /**
         * Packs every value into the arguments bundle, which onCreateView reads back.
         */
        fun createInstance(
            basePath: String?,
            chapterTitle: String?,
            delegate: InfiniteScrollEPubViewDelegate,
            eventListener: InfiniteScrollWebViewClientEvtListener,
            packageIndex: Int,
            relativePath: String?,
            cfiStringRep: String,
            shouldScrollToBottom: Boolean
        ): InfiniteScrollFragment {
            val bundle = Bundle().apply {
                putString(BASE_PATH_BUNDLE_KEY, basePath)
                putString(TITLE_BUNDLE_KEY, chapterTitle)
                putParcelable(DELEGATE_BUNDLE_KEY, delegate)
                putParcelable(EVENT_LISTENER_BUNDLE_KEY, eventListener)
                putInt(PACKAGE_INDEX_BUNDLE_KEY, packageIndex)
                putString(RELATIVE_PATH_KEY, relativePath)
                putString(CFI_STRING_REP, cfiStringRep)
                putBoolean(SHOULD_PAGE_SCROLL_TO_BOTTOM, shouldScrollToBottom)
            }

            return InfiniteScrollFragment().apply {
                arguments = bundle
            }
        }

        private const val BASE_PATH_BUNDLE_KEY = "basePathBundleKey"
        private const val TITLE_BUNDLE_KEY = "titleBundleKey"
        private const val DELEGATE_BUNDLE_KEY = "delegateBundleKey"
        private const val EVENT_LISTENER_BUNDLE_KEY = "eventListenerBundleKey"
        private const val PACKAGE_INDEX_BUNDLE_KEY = "packageIndexBundleKey"
        private const val CFI_REF_KEY = "windowIdKey"
        private const val RELATIVE_PATH_KEY = "relativePathBundleKey"
        private const val CFI_STRING_REP = "cfiStringRep"
        private const val SHOULD_PAGE_SCROLL_TO_BOTTOM = "shouldPageScrollToBottom"
    }
}
