package com.landeto.ePubReader.android.viewRenderer.viewController

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.Insets
import androidx.core.text.HtmlCompat
import androidx.core.view.GravityCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.viewpager2.widget.ViewPager2
import com.example.readerlib.R
import com.google.android.material.navigation.NavigationView
import com.landeto.common.view.FullScreenViewToggler
import com.landeto.common.view.ImageZoomFragment
import com.landeto.ePubReader.android.customViews.ScrollDirection
import com.landeto.ePubReader.android.annotations.dataMgr.AnnotationsDataMgr
import com.landeto.ePubReader.android.annotations.events.AnnotationTypeSelectedEvent
import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClients
import com.landeto.ePubReader.android.events.ContentItemReadyEvent
import com.landeto.ePubReader.android.events.DownloadFinishedEvent
import com.landeto.ePubReader.android.events.FontSizeChangedEvent
import com.landeto.ePubReader.android.events.ImageCreditEvent
import com.landeto.ePubReader.android.events.LearningResourceHighlightTappedEvent
import com.landeto.ePubReader.android.events.ScrollDidEndEvent
import com.landeto.ePubReader.android.events.ShowLongDescriptionEvent
import com.landeto.ePubReader.android.internal.AppData
import com.landeto.ePubReader.android.internal.preferences.ReaderPreferencesMgr
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.CFI
import com.landeto.ePubReader.android.models.FootNoteItem
import com.landeto.ePubReader.android.models.GlossaryItem
import com.landeto.ePubReader.android.models.SearchItem
import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import com.landeto.ePubReader.android.pageSpread.viewControllers.PageSpreadAdapter
import com.landeto.ePubReader.android.pageSpread.viewControllers.PageSpreadContainer
import com.landeto.ePubReader.android.server.ReaderWebServer
import com.landeto.ePubReader.android.toc.events.TocItemClickedEvent
import com.landeto.ePubReader.android.toc.viewControllers.TopLevelTocFragment
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.ePubReader.android.utils.Constants
import com.landeto.ePubReader.android.viewRenderer.annotations.AnnotationsPopupManager
import com.landeto.ePubReader.android.viewRenderer.annotations.PopupCallbacks
import com.landeto.ePubReader.android.viewRenderer.bottomToolbar.RendererViewBottomToolbar
import com.landeto.ePubReader.android.models.utils.CfiData
import com.landeto.ePubReader.android.viewRenderer.customization.RendererCustomizationManager
import com.landeto.ePubReader.android.viewRenderer.infinitescroll.InfiniteScrollAdapter
import com.landeto.ePubReader.android.viewRenderer.infinitescroll.InfiniteScrollFragment
import com.landeto.ePubReader.android.viewRenderer.lastReadLocationMgr.LastReadLocationMgr
import com.landeto.ePubReader.android.viewRenderer.utils.EdgeToEdgeDelegateImpl
import com.landeto.ePubReader.android.viewRenderer.utils.InsetApplier
import com.prinoLix.NavigationAction
import com.squareup.otto.Subscribe
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import java.net.URI

/**
 * The reader screen. It shows the book of the RendererViewParams it was started with as pages
 * that scroll one after another (one InfiniteScrollFragment per page), with a toolbar, a left
 * drawer and the host's bottom toolbar. It is the RendererPresenter of the views inside it and
 * the RendererView its links and toolbar page through. Each live instance has an id, so screens
 * it opens (search, annotation lists) find it again with getRendererActivity. A fixed-layout
 * book is shown as spreads swiped sideways instead (one PageSpreadRendererFragment each).
 */
class RendererActivity : AppCompatActivity(), RendererPresenter, RendererView, ReaderRenderController, PageSpreadContainer {

    private lateinit var viewModel: RendererViewModel
    private lateinit var viewPager: ViewPager2
    private lateinit var pagesAdapter: InfiniteScrollAdapter
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var toolbar: Toolbar
    private lateinit var pagesContainer: ViewGroup
    private var bottomToolbarView: View? = null
    private var bottomToolbar: RendererViewBottomToolbar? = null
    private var lastReadLocationMgr: LastReadLocationMgr? = null
    private lateinit var popupManager: AnnotationsPopupManager
    private var launchCfi: String? = null
    private var initialLocationShown = false
    private var isFullScreen = false
    private var lastSelectedPosition = -1
    private var isPageChangeProgrammatic = false

    /** The id SearchActivity and AnnotationsListActivity are given to find this screen again. */
    var instanceId = 0
        private set

    /** The highlight the learner selected last (a learning resource's), or null. */
    private var selectionId: String? = null

    val annotationsFilterController = AnnotationsFilterController()

    /** The controller the annotation lists show locations through: this screen. */
    val renderController: ReaderRenderController
        get() = this

    override val book: Book
        get() = viewModel.book

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = RendererViewParams.createFromIntent(this)
        val newBook = params.book
        // A screen recreated after a configuration change finds its view model (and so its book)
        // again; a new screen builds it from the parameters.
        val initData = if (newBook != null) {
            RendererInitData(
                newBook,
                // SdkLauncherActivity always passes one (the host's, or the default RendererCustomization).
                params.customizationManager
                    ?: throw IllegalArgumentException("You must have set the customization manager"),
                AppData.instance()?.syncClientsProvider(),
                params.syncInfo
            )
        } else null
        try {
            viewModel = ViewModelProvider(this, RendererViewModelCreator(initData))[RendererViewModel::class.java]
        } catch (e: IllegalStateException) {
            // Recreated after the process was gone: the book is no longer open.
            finish()
            return
        }
        launchCfi = params.launchCFI?.takeIf { it.isNotEmpty() }

        // A recreated screen keeps its id, so screens it opened before still find it.
        instanceId = savedInstanceState?.getInt(STATE_INSTANCE_ID, 0)?.takeIf { it != 0 } ?: nextInstanceId++
        instances[instanceId] = WeakReference(this)
        // A recreated screen stays where the reader is instead of going back to the launch location.
        initialLocationShown = savedInstanceState != null

        val customization = viewModel.customizationManager
        customization.storeRendererActivityRef(this)
        customization.setScreenOrientation(this)

        setContentView(R.layout.activity_renderer)
        drawerLayout = findViewById(R.id.renderer_drawer_layout)
        toolbar = findViewById(R.id.renderer_toolbar)
        pagesContainer = findViewById(R.id.renderer_content)
        viewPager = findViewById(R.id.renderer_view_pager)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.title = book.bookTitle
            customization.setupTopToolbar(it, 0, toolbar)
        }
        setupDrawer(customization, savedInstanceState)
        setupBottomToolbar(customization)
        setupEdgeToEdge()

        popupManager = AnnotationsPopupManager()
        popupManager.setCustomizationManager(customization)
        popupManager.setupAnnotationPopup(this, popupCallbacks)

        lastReadLocationMgr = customization.createLastReadLocationMgr(
            syncClients()?.lastLocationClient,
            syncClients()?.userPersistenceDirectory ?: defaultPersistenceDir(),
            book.bookIdentifier ?: ""
        )

        viewModel.fullScreenViewToggler = fullScreenViewToggler
        pagesAdapter = InfiniteScrollAdapter(this, book, webServerPortNumber()) { viewPager.currentItem }
        viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        viewPager.adapter = pagesAdapter
        viewPager.registerOnPageChangeCallback(pageChangeCallback)

        viewModel.items.observe(this) { items ->
            pagesAdapter.submitItems(items, viewPager)
            if (!initialLocationShown && items.isNotEmpty()) {
                initialLocationShown = true
                // After the page the adapter restores once the items are in, which it posts.
                viewPager.post { showInitialLocation() }
            }
        }
        viewModel.activityEvents.observe(this) { event ->
            when (val content = event.getContentIfNotHandled()) {
                is ActivityEvent.GoToPage -> goToLocation(content.cfi)
                ActivityEvent.OnRequestFullScreen -> fullScreenViewToggler.showFullScreenUI()
                ActivityEvent.OnRequestExitFullScreen -> fullScreenViewToggler.hideFullScreenUI()
                null -> {}
            }
        }

        followReadAloudState()
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onReaderBackPressed()
            }
        })
        if (isPrePaginatedBook()) showPageSpreads()
        BusProvider.register(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_INSTANCE_ID, instanceId)
    }

    override fun onDestroy() {
        if (::viewModel.isInitialized) {
            BusProvider.unregister(this)
            bottomToolbar?.release()
            popupManager.deregisterEventBus()
            instances.remove(instanceId)
            if (isFinishing) {
                viewModel.stopSpeaking()
                viewModel.customizationManager.stopReaderWebServer(webServerPortNumber())
            }
        }
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.renderer_menu, menu)
        if (!viewModel.customizationManager.showToc()) {
            menu.removeItem(R.id.renderer_menu_toc)
        }
        viewModel.customizationManager.removeMenuButtons(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The host decides first (the Avalon host leaves the assignment on the home button).
        if (viewModel.customizationManager.onOptionsItemSelected(item, this)) return true
        when (item.itemId) {
            android.R.id.home -> {
                onReaderBackPressed()
                return true
            }
            R.id.renderer_menu_toc -> {
                drawerLayout.openDrawer(GravityCompat.START)
                return true
            }
            R.id.renderer_menu_search -> {
                startActivity(Intent().setClassName(this, SEARCH_ACTIVITY).putExtra(SEARCH_RENDERER_ID_EXTRA, instanceId))
                return true
            }
            R.id.renderer_menu_annotations -> {
                openAnnotationsList()
                return true
            }
            R.id.renderer_menu_text_larger -> {
                changeTextZoom(TEXT_ZOOM_STEP)
                return true
            }
            R.id.renderer_menu_text_smaller -> {
                changeTextZoom(-TEXT_ZOOM_STEP)
                return true
            }
            R.id.renderer_menu_read_aloud -> {
                if (isSpeaking()) viewModel.stopSpeaking() else viewModel.requestReading()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /** Keeps the pages' new text size and tells the pages on screen (FontSizeChangedEvent). */
    private fun changeTextZoom(delta: Int) {
        val preference = ReaderPreferencesMgr.getTextZoom(this)
        val zoom = (preference.getValue() + delta).coerceIn(MIN_TEXT_ZOOM, MAX_TEXT_ZOOM)
        preference.putValue(zoom)
        BusProvider.post(FontSizeChangedEvent(zoom))
    }

    private fun onReaderBackPressed() {
        // A zoomed image closes first.
        if (supportFragmentManager.popBackStackImmediate()) return
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeLeftDrawer()
            return
        }
        if (viewModel.customizationManager.onBackButtonPress(this)) return
        finish()
    }

    /** The drawer holds the table of contents (TopLevelTocFragment), when the host offers it. */
    private fun setupDrawer(customization: RendererCustomizationManager, savedInstanceState: Bundle?) {
        val navigationView = findViewById<NavigationView>(R.id.renderer_left_drawer)
        navigationView.setNavigationItemSelectedListener(RendererNavigationListener(this))
        // A recreated screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null && customization.showToc()) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.renderer_toc_container, TopLevelTocFragment())
                .commit()
        }
        if (!customization.disableDrawer(drawerLayout) && customization.shouldSnapOpen()) {
            drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    private fun setupBottomToolbar(customization: RendererCustomizationManager) {
        val container = findViewById<ViewGroup>(R.id.renderer_bottom_toolbar_container)
        bottomToolbar = customization.createBottomToolbar(this)
        bottomToolbarView = bottomToolbar?.createView(layoutInflater, container)?.also {
            container.addView(it)
        }
        container.visibility = if (bottomToolbarView != null) View.VISIBLE else View.GONE
    }

    private fun setupEdgeToEdge() {
        val delegate = EdgeToEdgeDelegateImpl(this)
        val systemBars = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        delegate.registerInsetTarget(toolbar, systemBars, InsetApplier { view, insets -> applyTopInsetPadding(view, insets) })
        delegate.registerInsetTarget(
            findViewById(R.id.renderer_bottom_toolbar_container),
            systemBars,
            InsetApplier { view, insets -> applyBottomInsetPadding(view, insets) }
        )
        delegate.registerInsetTarget(
            findViewById(R.id.renderer_left_drawer),
            systemBars,
            InsetApplier { view, insets -> applyTopBottomInsetPadding(view, insets) }
        )
        delegate.setupEdgeToEdge(drawerLayout)
    }

    private fun defaultPersistenceDir(): URI = filesDir.toURI()

    /**
     * The launch location wins; otherwise the last read location is offered in a dialog, and the
     * book opens at its start meanwhile.
     */
    private fun showInitialLocation() {
        val requested = launchCfi
        if (requested != null) {
            goToLocation(CFI(requested))
            return
        }
        val lastLocation = lastReadLocationMgr?.lastReadLocation()
        if (lastLocation.isNullOrEmpty()) return
        AlertDialog.Builder(this)
            .setMessage(R.string.renderer_launch_location_message)
            .setPositiveButton(R.string.renderer_launch_location_confirm) { dialog, which ->
                onLaunchLocationConfirmed(this, lastLocation, dialog, which)
            }
            .setNegativeButton(R.string.renderer_launch_location_dismiss) { dialog, which ->
                onLaunchLocationDismissed(this, dialog, which)
            }
            .show()
    }

    /** Shows the page of cfi and makes it the current location. */
    fun goToLocation(cfi: CFI) {
        spreadAdapter?.let { spreads -> spreads.indexOf(cfi)?.let { viewPager.setCurrentItem(it, false) }; return }
        viewModel.updateLocation(cfi)
        val index = viewModel.findItemIndexForCfi(cfi) ?: return
        if (viewPager.currentItem != index) {
            isPageChangeProgrammatic = true
            viewPager.setCurrentItem(index, false)
        }
    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            val action = when {
                lastSelectedPosition < 0 -> NavigationAction.JUMP
                position == lastSelectedPosition - 1 -> NavigationAction.PREV
                position == lastSelectedPosition + 1 -> NavigationAction.NEXT
                else -> NavigationAction.JUMP
            }
            val programmatic = isPageChangeProgrammatic
            isPageChangeProgrammatic = false
            if (!programmatic) {
                val spineIndex = viewModel.getCurrentSpineIndex()
                if (!viewModel.customizationManager.canSwitchSpineItems(spineIndex, action)) {
                    val previous = lastSelectedPosition
                    if (previous >= 0 && previous != position) {
                        isPageChangeProgrammatic = true
                        viewPager.setCurrentItem(previous, false)
                    }
                    return
                }
            }
            lastSelectedPosition = position
            viewModel.viewModelUpdateItems(position, true, action, programmatic)
        }
    }

    /** Hides the toolbars while reading aloud or scrolling on, and shows them again. */
    private val fullScreenViewToggler = object : FullScreenViewToggler {
        private var transitionsAllowed = true

        override fun showFullScreenUI() {
            if (!transitionsAllowed || isFullScreen) return
            isFullScreen = true
            toolbar.visibility = View.GONE
            bottomToolbarView?.visibility = View.GONE
        }

        override fun hideFullScreenUI() {
            if (!transitionsAllowed || !isFullScreen) return
            isFullScreen = false
            toolbar.visibility = View.VISIBLE
            bottomToolbarView?.visibility = View.VISIBLE
        }

        override fun isFullScreen(): Boolean = isFullScreen

        override fun allowFullscreenTransitions() {
            transitionsAllowed = true
        }

        override fun forceFullscreen() {
            transitionsAllowed = true
            showFullScreenUI()
            transitionsAllowed = false
        }

        @Deprecated("System UI visibility is reported through window insets now")
        override fun onSystemUiVisibilityChange(visibility: Int) {
            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) hideFullScreenUI()
        }
    }

    /** The page fragment on screen, or null while there is none. */
    private fun currentPageFragment(): InfiniteScrollFragment? {
        if (pagesAdapter.itemCount == 0) return null
        val itemId = pagesAdapter.getItemId(viewPager.currentItem)
        // FragmentStateAdapter tags the fragment of each item "f" + its item id.
        return supportFragmentManager.findFragmentByTag("f$itemId") as? InfiniteScrollFragment
    }

    /** Where the annotation popup may go on this screen, and what it starts here. */
    private val popupCallbacks = object : PopupCallbacks {
        override fun getPopupArrowWidth(): Float = POPUP_ARROW_WIDTH_DP * resources.displayMetrics.density

        override fun getPopUpCornerRadius(): Float = POPUP_CORNER_RADIUS_DP * resources.displayMetrics.density

        override fun getContentView(): View? = currentPageFragment()?.view

        override fun display_getTopEdge(): Int = screenTopOf(pagesContainer)

        override fun display_getBottomEdge(): Int = screenTopOf(pagesContainer) + pagesContainer.height

        override fun display_getCutoutOffset(): Int =
            window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0

        override fun webView_setImportantForAccessibility(mode: Int) {
            currentPageFragment()?.takeIf { it.view != null }?.ePubView?.importantForAccessibility = mode
        }

        override fun isTalkbackOn(): Boolean {
            val manager = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            return manager.isEnabled && manager.isTouchExplorationEnabled
        }

        override fun showAlertDeleteBadAnnotations(
            onRemove: DialogInterface.OnClickListener,
            onDetach: DialogInterface.OnClickListener
        ) {
            AlertDialog.Builder(this@RendererActivity)
                .setMessage(R.string.renderer_failed_annotations_message)
                .setPositiveButton(R.string.renderer_failed_annotations_remove, onRemove)
                .setNegativeButton(R.string.renderer_failed_annotations_detach, onDetach)
                .show()
        }

        override fun launchTTS(text: String) {
            viewModel.startSpeaking(text)
        }
    }

    private fun screenTopOf(view: View): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location[1]
    }

    /** The height the pages have on screen, in pixels. */
    fun getAvailableHeight(): Int = pagesContainer.height

    fun closeLeftDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    /**
     * The view model's read-aloud state follows the service's only while collected: collecting it
     * here makes isSpeaking (and the full-screen switch) follow what the service reports.
     */
    private fun followReadAloudState() {
        lifecycleScope.launch { viewModel.ttsState.collect {} }
    }

    /** The annotation list switched to another kind: the list opens again on that kind. */
    @Subscribe
    fun onAnnotationTypeSelected(event: AnnotationTypeSelectedEvent) {
        annotationsFilterController.filterType = event.annotationType
        openAnnotationsList()
    }

    /** Opens the annotation list on the kind the filter holds. */
    private fun openAnnotationsList() {
        startActivity(
            Intent().setClassName(this, ANNOTATIONS_LIST_ACTIVITY)
                .putExtra(ANNOTATIONS_TYPE_EXTRA, annotationsFilterController.filterType.name)
                .putExtra(ANNOTATIONS_RENDERER_ID_EXTRA, instanceId)
        )
    }

    /** The page stopped scrolling: its location is where the reader is, and is kept. */
    @Subscribe
    fun onScrollDidEnd(event: ScrollDidEndEvent) {
        val location = event.location ?: return
        lastReadLocationMgr?.saveLastReadLocation(location)
        viewModel.customizationManager.saveNavigationEvent(CfiData(location))
    }

    /** An entry of the table of contents was picked: its location is shown. */
    @Subscribe
    fun onTocItemClicked(event: TocItemClickedEvent) {
        closeLeftDrawer()
        goToLocation(CFI(event.tocNode.cfiRef))
    }

    @Subscribe
    fun onLearningResourceHighlightTapped(event: LearningResourceHighlightTappedEvent) {
        selectionId = event.annotationId
    }

    /** A chapter finished downloading: the pages are built again, so its page shows it. */
    @Subscribe
    fun onDownloadFinished(event: DownloadFinishedEvent) {
        viewModel.updateItems()
        if (spreadAdapter == null && isPrePaginatedBook()) showPageSpreads()
    }

    /** An image in a page was tapped: it opens zoomed, with its credit. */
    @Subscribe
    fun onImageTapped(event: ImageCreditEvent) {
        val src = event.src ?: return
        val path = ReaderWebServer.getInstance(webServerPortNumber()).getFilePathFromHttpPath(src) ?: return
        supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ImageZoomFragment.getInstance(path, event.credit))
            .addToBackStack(ImageZoomFragment::class.java.name)
            .commit()
    }

    /** A glossary word or a footnote of a page was read: it is shown in a dialog. */
    @Subscribe
    fun onContentItemReady(event: ContentItemReadyEvent) {
        when (val item = event.item) {
            is GlossaryItem -> showText(item.term, item.definition)
            is FootNoteItem -> showText(item.footNoteHeader, item.content)
        }
    }

    /** A page asks to show a figure's long description. */
    @Subscribe
    fun onShowLongDescription(event: ShowLongDescriptionEvent) {
        showText(null, event.longDescriptionItem.description)
    }

    private fun showText(title: String?, html: String?) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(HtmlCompat.fromHtml(html.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    // Fixed-layout books: the pager shows their spreads (PageSpreadRendererFragment), and this
    // screen is the spreads' PageSpreadContainer.

    private var spreadAdapter: PageSpreadAdapter? = null
    private val lockedDirections = HashSet<ScrollDirection>()
    private var spreadPosition = 0
    private var spreadScrolledForward = true

    private fun isPrePaginatedBook() = NativeGlue.getPageLayout(book.containerRef) == Constants.PRE_PAGINATED_TAG

    /** Shows the book as spreads swiped sideways: one page each, or two side by side in landscape. */
    private fun showPageSpreads() {
        viewModel.items.removeObservers(this)
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        spreadAdapter = PageSpreadAdapter(this, book)
        viewPager.adapter = spreadAdapter
        viewPager.registerOnPageChangeCallback(spreadChangeCallback)
        refreshAdapter()
        if (!initialLocationShown) showInitialLocation()
        initialLocationShown = true
    }

    /**
     * A swipe toward a locked direction goes back; a spread reached becomes the current location,
     * kept as a page's. The first selection, made when the spreads are set, keeps nothing.
     */
    private val spreadChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            val reached = position != spreadPosition
            val forward = position > spreadPosition
            val direction = if (forward) ScrollDirection.RIGHT else ScrollDirection.LEFT
            if (reached && viewPager.scrollState != ViewPager2.SCROLL_STATE_IDLE && direction in lockedDirections) {
                viewPager.setCurrentItem(spreadPosition, false)
                return
            }
            spreadScrolledForward = forward
            spreadPosition = position
            spreadAdapter?.cfiRefAt(position)?.let {
                viewModel.updateLocation(CFI(it))
                if (reached) onScrollDidEnd(ScrollDidEndEvent().apply { location = CFI(it).cfiStringRepresentation })
            }
        }
    }

    override fun lockScrolling() {
        viewPager.isUserInputEnabled = false
    }

    override fun unlockScrolling() {
        viewPager.isUserInputEnabled = true
    }

    override fun lockScrollingTo(direction: ScrollDirection) {
        lockedDirections += direction
    }

    override fun unlockScrollingTo(direction: ScrollDirection) {
        lockedDirections -= direction
    }

    override fun scrolledFromPrevious(): Boolean = spreadScrolledForward

    override fun refreshAdapter() {
        spreadAdapter?.refresh(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /** The book's first spread is its cover. */
    override fun showCover() {
        viewPager.setCurrentItem(0, false)
    }

    override fun hideCover() {}

    override fun hideFullScreenUI() {
        fullScreenViewToggler.hideFullScreenUI()
    }

    // RendererView

    override fun rendererPresenter(): RendererPresenter = this

    override fun showPage(cfiRef: Long) {
        goToLocation(CFI(cfiRef))
    }

    // ReaderRenderController

    override fun showLocation(cfi: CFI) {
        goToLocation(cfi)
    }

    // RendererPresenter

    override fun webServerPortNumber(): Int = viewModel.book.webServerPortNumber

    override fun syncClients(): ReaderDataSyncClients? = viewModel.getSyncClients()

    override fun rendererViewModel(): RendererViewModel = viewModel

    override fun annotationsDataMgr(): AnnotationsDataMgr? = viewModel.annotationDataMgr

    override fun customizationManager(): RendererCustomizationManager = viewModel.customizationManager

    override fun isSpeaking(): Boolean = viewModel.ttsState.value == TtsState.PLAYING

    override fun refreshReader() {
        viewModel.requestReload()
    }

    override fun annotationsPopupManager(): AnnotationsPopupManager = popupManager

    override fun currentSelectionId(): String? = selectionId

    override fun currentPageSpreadSearchItem(): SearchItem? = viewModel.currentCfi?.searchItem

    /** Builds the view model once, for a new screen; a recreated screen must find it in its store. */
    private class RendererViewModelCreator(private val initData: RendererInitData?) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            val data = initData ?: throw IllegalStateException("The reader screen has no book to show")
            return RendererViewModelFactory(extras.createSavedStateHandle(), data).create(modelClass)
        }
    }

    companion object {
        private const val STATE_INSTANCE_ID = "rendererInstanceId"
        private const val TEXT_ZOOM_STEP = 10
        private const val MIN_TEXT_ZOOM = 50
        private const val MAX_TEXT_ZOOM = 200
        private const val POPUP_ARROW_WIDTH_DP = 16f
        private const val POPUP_CORNER_RADIUS_DP = 8f
        private const val SEARCH_ACTIVITY = "com.landeto.ePubReader.android.search.viewControllers.SearchActivity"
        private const val SEARCH_RENDERER_ID_EXTRA = "rendererActivityIdTag"
        private const val ANNOTATIONS_LIST_ACTIVITY =
            "com.landeto.ePubReader.android.annotations.viewControllers.AnnotationsListActivity"
        private const val ANNOTATIONS_TYPE_EXTRA = "typeNameTag"
        private const val ANNOTATIONS_RENDERER_ID_EXTRA = "rendererActivityInstanceIdTag"

        private val instances = HashMap<Int, WeakReference<RendererActivity>>()
        private var nextInstanceId = 1

        /** The live reader screen with that id, or null. */
        @JvmStatic
        fun getRendererActivity(id: Int): RendererActivity? = instances[id]?.get()

        /** The live reader screen with that id; throws when there is none. */
        @JvmStatic
        fun getInstanceById(id: Int): RendererActivity =
            getRendererActivity(id) ?: throw IllegalStateException("No reader screen with id $id")

        /** Closes the drawer of the screen (its navigation view picked an item). */
        @JvmStatic
        fun closeLeftDrawer2(activity: RendererActivity) {
            activity.closeLeftDrawer()
        }

        /** The reader chose to go on at its last read location cfiString. */
        @JvmStatic
        fun onLaunchLocationConfirmed(activity: RendererActivity, cfiString: String, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            activity.goToLocation(CFI(cfiString))
        }

        /** The reader chose to stay at the start; the last read location is kept until they read on. */
        @JvmStatic
        fun onLaunchLocationDismissed(activity: RendererActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        /** Pads view's top clear of the system bars, keeping its other padding. */
        @JvmStatic
        fun applyTopInsetPadding(view: View, insets: Insets) {
            view.setPadding(view.paddingLeft, insets.top, view.paddingRight, view.paddingBottom)
        }

        /** Pads view's top and bottom clear of the system bars, keeping its sides. */
        @JvmStatic
        fun applyTopBottomInsetPadding(view: View, insets: Insets) {
            view.setPadding(view.paddingLeft, insets.top, view.paddingRight, insets.bottom)
        }

        /** Pads view's bottom clear of the system bars, keeping its other padding. */
        @JvmStatic
        fun applyBottomInsetPadding(view: View, insets: Insets) {
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insets.bottom)
        }

        /** Pads view on every side clear of the system bars. */
        @JvmStatic
        fun applyInsetPadding(view: View, insets: Insets) {
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        }
    }
}
