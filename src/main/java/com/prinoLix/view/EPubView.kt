/*
 * Shows e-book content in a WebView that is set up once at construction: JavaScript, DOM storage,
 * text zoom from reader preferences, no cache, a hardware layer and custom clients. On every page
 * load, zoom and viewport settings are switched according to whether the delegate reports a
 * pre-paginated book. Every non-empty URL that is not a javascript: call is pushed onto
 * allowedHistory, and the back-navigation overrides move only between those recorded pages, never
 * forward. Touches set userInteraction and go to a gesture detector, and on finger lift they post
 * a WebViewTouchedEvent with the presenter's web server port. The next scroll change then reports
 * its vertical delta to the full-screen helper, unless the view is clamped at an edge.
 */
package com.prinoLix.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ActionMode
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.OverScroller

import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.NestedScrollingChild

import com.prinoLix.events.WebViewTouchedEvent
import com.landeto.common.view.FullScreenViewToggler
import com.landeto.ePubReader.android.internal.preferences.ReaderPreferencesMgr
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.ePubReader.android.utils.FullScreenHelper
import com.landeto.ePubReader.android.viewRenderer.customization.RendererCustomizationManager
import com.landeto.ePubReader.android.viewRenderer.utils.ActionCallback
import com.landeto.ePubReader.android.viewRenderer.utils.PageWebViewListener
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter

import java.util.Stack
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.math.abs

open class EPubView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : WebView(context, attrs), NestedScrollingChild {

    //our data model
    var delegate: PageDelegate? = null
    internal var touchDown = false
    internal var pageFlipping = false

    /**
     * Currently does nothing with the given customization manager.
     */
    fun setCustomizationManager(customizationMgr: RendererCustomizationManager?) {
    }
    // Constants
    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * URLs recorded by loadUrl, with the latest page on top; goBack pops it. Only this class can
     * replace the stack, but callers can still change its contents.
     */
    var allowedHistory = Stack<String>()
        private set
    /**
     * Float.MIN_VALUE is the smallest positive float, so while neither scale is set,
     * getRelativeScale returns 1.
     */
    var currentScale = Float.MIN_VALUE
    var baseScale = Float.MIN_VALUE
    /**
     * Set by subclasses when scrolling hits a vertical edge; while true, onScrollChanged reports
     * nothing to the full-screen helper.
     */
    var clamped: Boolean = false
    internal var listeners: CopyOnWriteArrayList<ViewListener> = CopyOnWriteArrayList()

    /**
     * Set by every touch event and cleared after one scroll delta reaches the full-screen helper,
     * so scrolls not preceded by a touch are not reported.
     */
    var userInteraction: Boolean = false

    // Helper classes
    val nestedScrollHelper = NestedScrollingChildHelper(this)

    // Return a custom action mode instead of the default one
    override fun startActionMode(calback: ActionMode.Callback): ActionMode = ActionCallback()

    /**
     * Both overloads ignore the given callback and return a new ActionCallback, so the default
     * selection toolbar is not started.
     */
    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode = ActionCallback()

    var fullScreenHelper: FullScreenHelper? = null

    var shouldBlockUserInteraction = false

    /**
     * Read once during construction from the presenter that is found through the context.
     */
    val book: Book = RendererPresenter.fromContext(context).book

    /*********** SETTINGS **********/
    init {

        // Runs during construction, so an override of configureWebView executes before the
        // subclass's own property initializers.
        configureWebView()
    }

    open fun configureWebView(){
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Applies the text zoom percentage stored in reader preferences.
        settings.textZoom = ReaderPreferencesMgr.getTextZoom(getContext()).getValue()

        settings.allowUniversalAccessFromFileURLs = false
        // Pages are loaded again rather than taken from the WebView cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // Client and chrome clients
        webViewClient = EPubWebViewClient(this)
        webChromeClient = EPubChromeClient(this)

        // Enable nested scrolling
        isNestedScrollingEnabled = true

        // Read the scroll configuration values
        val configuration = ViewConfiguration.get(context)
        val minFlingVelocity = configuration.scaledMinimumFlingVelocity
        val maxFlingVelocity = configuration.scaledMaximumFlingVelocity
       val  touchSlop = configuration.scaledTouchSlop
    }

    /**
     * A step count of zero also returns false, because only negative counts are checked.
     */
    override fun canGoBackOrForward(steps: Int): Boolean {
        // Forward moves are always refused. A back move of n steps is allowed while n is less
        // than the history size: with 3 entries, -2 passes and -3 fails.
        return if (steps < 0) abs(steps) < allowedHistory.size else false
    }

    override fun canGoBack(): Boolean {
        // Needs the current page plus at least one earlier recorded page.
        return allowedHistory.size > 1
    }
    override fun canGoForward(): Boolean {
        return false
    }

    /**
     * Ratio of the current scale to the base scale; for example, current 2.0 over base 0.5 gives
     * 4.0.
     */
    fun getRelativeScale(): Float = currentScale / baseScale

    /**
     * Searches the WebView's own back-forward list from newest to oldest, skipping the current
     * entry, for the URL just below the top of allowedHistory. It then pops the top and jumps by
     * the index difference; with the current entry at 5 and a match at 2, it moves by -3. If no
     * entry matches, neither the stack nor the page changes.
     */
    override fun goBack() {
        if (canGoBack()) {
            // Go back to the entry matching the previous allowed history url
            val backForwardList = copyBackForwardList()
            val currentIndex = backForwardList.currentIndex
            for(i in backForwardList.size -1 downTo 0){
                if(i != currentIndex) {
                    val url = backForwardList.getItemAtIndex(i).url
                    if(url == allowedHistory[allowedHistory.size - 2]){
                        allowedHistory.pop()
                        goBackOrForward(i-currentIndex)
                        break
                    }
                }
            }
        }
    }


    override fun loadUrl(url: String) {
        // javascript: URLs run script in the current page rather than opening a new one, so they
        // are not recorded as history.
        if (!TextUtils.isEmpty(url) && url.startsWith("javascript:").not()) {
            allowedHistory.push(url)
        }

        if (!TextUtils.isEmpty(url) && url.startsWith("javascript:").not()) {
            val delegateVal = delegate
            val settings1 = settings

            // Pre-paginated books get zooming and a wide viewport. setInitialScale takes a
            // percentage, and 0 in the other branch restores the default.
            if(delegateVal!= null && delegateVal.isPrePaginated){
                setInitialScale(1)
                settings1.setSupportZoom(true)
                settings1.setBuiltInZoomControls(true)
                settings1.setDisplayZoomControls(false)
                settings1.useWideViewPort = true
                settings1.setBuiltInZoomControls(true)
                setVerticalScrollBarEnabled(false)
            }
            else {
                setInitialScale(0)
                settings1.setSupportZoom(false)
                settings1.useWideViewPort = false
                settings1.setBuiltInZoomControls(false)
                setVerticalScrollBarEnabled(true)
            }
        }
        // Every URL reaches the WebView, including empty and javascript: ones.
        super.loadUrl(url)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        if (!clamped && userInteraction) {
            val fullScreenHelper1 = fullScreenHelper
            if(fullScreenHelper1!= null){
                // Positive when content scrolls up; for example, moving from 100 to 160 reports
                // 60.
                val fullScreenModeDelta = t - oldt
                fullScreenHelper1.onScrolled(fullScreenModeDelta)
                // Cleared only when a helper exists, so without a helper the flag stays set.
                userInteraction = false;
            }
        }
        super.onScrollChanged(l, t, oldl, oldt)
    }
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP)
        {
            // Posted on finger lift only; the event carries the port of the presenter's web
            // server.
            val serverPort = RendererPresenter.fromContext(context).webServerPortNumber()
            BusProvider.post(WebViewTouchedEvent(event, serverPort))
        }
        userInteraction = true
        // The gesture detector is created lazily on the first touch and sees each event before the
        // WebView does; the WebView's return value is passed on.
        gestureDetector.onTouchEvent(event)
        return super.onTouchEvent(event)

    }
    /*********** SETTERS/GETTERS **********/
    open fun setFullScreenViewToggler(fullScreenViewToggler: FullScreenViewToggler?) {
        // Replaces any earlier helper; a null toggler still produces a new helper.
        this.fullScreenHelper = FullScreenHelper(fullScreenViewToggler, this)
    }

    open fun setListener(listener: ViewListener) {
        // Listeners are added without a duplicate check, so the same listener can appear twice.
        listeners.add(listener)
    }

    open var webViewClientEvtListener: PageWebViewListener? = null

    open fun getListener(): ViewListener? {
        // Returns null whatever listeners have been added.
        return null
    }

    // Lazy properties
    private val gestureDetector by lazy { GestureDetector(context, EPubGestureListener(this)) }
    private val mVelocityTracker: VelocityTracker by lazy { VelocityTracker.obtain() }
    /**
     * Shared with subclasses to run flings; created on first use.
     */
    val mScroller by lazy { OverScroller(context) }

    /**
     * Last vertical delta passed to overScrollBy by the subclass; a negative value means the pull
     * is past the top.
     */
    var overScrollYAmount = 0
}
