/*
 * Backs the reader screen: it builds the scrollable list of chapter items, tracks the reading
 * location and history, and drives text-to-speech. The screen learns what to do from one-shot
 * Event objects posted to two LiveData streams, one for the activity and one for the fragment;
 * those events carry the current CFI string. Location lives in the Navigator:
 * updateLocationWithRefresh first pushes the old location to the seekbar history, then moves the
 * navigator and asks the fragment to load the new target. Speech runs through TTSMgr, which calls
 * back into this class to highlight the spoken utterance, to turn the page when a section runs
 * out, and to get notification text. The annotation and widget data managers are created lazily
 * with sync clients, and those clients depend on the sync info that init stores in the
 * SavedStateHandle.
 */
package com.landeto.ePubReader.android.viewRenderer.viewController

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinoLix.NavigationAction
import com.landeto.common.view.FullScreenViewToggler
import com.landeto.ePubReader.android.annotations.dataMgr.AnnotationsDataMgr
import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClients
import com.landeto.ePubReader.android.dataprovider.SyncInfo
import com.landeto.ePubReader.android.events.SeekbarHistoryChangedEvent
import com.landeto.ePubReader.android.internal.AppData
import com.landeto.ePubReader.android.internal.NavigationResult
import com.landeto.ePubReader.android.internal.NavigationStatus
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.CFI
import com.landeto.ePubReader.android.models.DataSourceContainer
import com.landeto.ePubReader.android.models.SeekBarEntry
import com.landeto.ePubReader.android.models.getFlattened
import com.landeto.ePubReader.android.models.getRelativeFilePath
import com.landeto.ePubReader.android.models.TransactionState
import com.landeto.ePubReader.android.models.gson.EpubUtterance
import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import com.landeto.ePubReader.android.nativeGlue.SafeNative
import com.landeto.ePubReader.android.nativeGlue.SpineIndexNotFoundException
import com.landeto.ePubReader.android.pageSpread.models.PageSpreadViewPort
import com.landeto.ePubReader.android.server.decryption.Decryption
import com.landeto.ePubReader.android.server.decryption.DecryptionException
import com.landeto.ePubReader.android.server.decryptBytes
import com.landeto.ePubReader.android.tts.TTSClient
import com.landeto.ePubReader.android.tts.TTSForegroundService
import com.landeto.ePubReader.android.utils.Navigator
import com.landeto.ePubReader.android.viewRenderer.infinitescroll.InfiniteScrollItem
import com.landeto.ePubReader.android.viewRenderer.utils.DataMgrWrapper
import com.landeto.ePubReader.android.viewRenderer.utils.JavaScriptCalls
import com.landeto.ePubReader.android.viewRenderer.utils.SeekbarHistoryMgr
import com.landeto.ePubReader.android.viewRenderer.utils.TTSMgr
import com.landeto.ePubReader.android.viewRenderer.widget.WidgetDataMgr
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@Instrumented
class RendererViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val rendererInitData: RendererInitData
) : ViewModel(),
    TTSForegroundService.NotificationDetailsProvider,
    TTSClient {

    /** The window id of the page shown now; pages speak and answer only while theirs is current. */
    var currentWindowId: String? = null
        /**
         * Writes lock on this view model instance; reads do not.
         */
        @Synchronized set

    val book = rendererInitData.book
    /**
     * Filled only by updateItems through postValue, so the list stays null until the main thread
     * applies the first post, and lookups before that return null.
     */
    private val _items = MutableLiveData<List<InfiniteScrollItem>>()
    val items: LiveData<List<InfiniteScrollItem>>
        get() = _items

    /**
     * Registers this view model as the source of the text for the speech foreground notification.
     */
    val ttsMgr: TTSMgr = TTSMgr.getInstance(AppData.instance().applicationContext()).apply {
        setNotificationDetailsProvider(this@RendererViewModel)
    }
    /**
     * The map block runs only while the flow is collected, which happens after construction, so it
     * can use _activityEvents even though that is declared further down. Playing asks the activity
     * for full screen and stopping asks it to leave full screen. Until the first collector
     * arrives, the value is STOPPED.
     */
    val ttsState: StateFlow<TtsState> = ttsMgr.playbackState.map {
        val state = TtsState.fromTtsMgrState(it)
        when (state) {
            TtsState.PLAYING -> _activityEvents.value = Event(ActivityEvent.OnRequestFullScreen)
            TtsState.STOPPED -> _activityEvents.value = Event(ActivityEvent.OnRequestExitFullScreen)
            TtsState.PAUSED -> {
                // no events
            }
        }
        state
    }.stateIn(viewModelScope, SharingStarted.Lazily, TtsState.STOPPED)

    /**
     * This runs before the properties declared below it are assigned, so it reads the sync info
     * from rendererInitData, and updateItems must not use those later properties. A failure is
     * only logged, so the view model can exist with no items.
     */
    init {
        try {
            updateItems()
            book.beginServingDataSources()
            savedStateHandle[SAVED_STATE_HANDLE_SYNC_INFO] = rendererInitData.syncInfo
        } catch (e: Exception) {
            LogInstrumentation.d(TAG, "Failed to instantiate RendererViewModel\n ${e.stackTraceToString()}")
        }
    }

    var fullScreenViewToggler: FullScreenViewToggler? = null

    /**
     * These are assigned after the init block has already run.
     */
    val customizationManager = rendererInitData.customizationManager
    val syncClientsProvider = rendererInitData.syncClientsProvider
    val syncInfo = rendererInitData.syncInfo

    /**
     * Built on first use of either manager, and building it asks getSyncClients for clients. That
     * call needs the sync info that init put in the saved state.
     */
    private val dataMgrs = lazy { DataMgrWrapper(createAnnotationDataMgr(this), createWidgetDataMgr(this)) }
    val annotationDataMgr get() = dataMgrs.value.annotationsDataMgr
    val widgetDataMgr get() = dataMgrs.value.widgetDataMgr

    /** The reader closed: its data managers stop listening, and the next book gets its own sync clients. */
    override fun onCleared() {
        // Checking isInitialized first keeps the managers from being built just so they can be
        // destroyed.
        if (dataMgrs.isInitialized()) dataMgrs.value.destroy(null)
        resetSyncClients()
    }

    private val _activityEvents = MutableLiveData<Event<ActivityEvent>>()
    val activityEvents: LiveData<Event<ActivityEvent>>
        get() = _activityEvents

    private val _fragmentEvents = MutableLiveData<Event<FragmentEvent>>()
    val fragmentEvents: LiveData<Event<FragmentEvent>>
        get() = _fragmentEvents

    /**
     * Holds the current location; currentCfi, currentCfiRef and currentRelativeHref all read from
     * it.
     */
    val navigator = Navigator(book)
    /**
     * Created on first use. It also serves as the lock that guards history pushes.
     */
    val seekbarHistoryMgr by lazy { createSeekbarHistoryMgr() }

    /**
     * Replaced after every updateLocationWithRefresh with the navigator's extra parameters. An
     * empty first value means there are none, and viewModelUpdateItems checks for exactly that.
     */
    var additionalUrlArguments: Pair<String, String> = "" to ""
        private set

    companion object {
        /**
         * The same key is written in init and read back in getSyncClients.
         */
        const val SAVED_STATE_HANDLE_SYNC_INFO = "syncInfo"

        private val TAG: String = RendererViewModel::class.java.simpleName

        /**
         * Returned by getCurrentSpineIndex when the native lookup throws.
         */
        private const val SPINE_INDEX_NOT_FOUND = -111

        private var isTraversingBack: Boolean = false
        const val SEARCH_URL_PARAM_TERM = "searchTerm="
        const val SEARCH_URL_PARAM_OCCURRENCE = "searchOccurrence="
        private const val ANNOTATION_URL_PARAM_STRING = "?annotation="

        private fun createAnnotationDataMgr(viewModel: RendererViewModel): AnnotationsDataMgr {
            val customizationManager = viewModel.rendererInitData.customizationManager
            return customizationManager.createAnnotationsDataMgr(
                book = viewModel.book,
                isTokenExpired = null,
                enabled = true,
                annotationClient = viewModel.getSyncClients()?.annotationClient,
                userPersistenceDir = viewModel.getSyncClients()?.userPersistenceDirectory
            )
        }

        private fun createSeekbarHistoryMgr(): SeekbarHistoryMgr {
            return SeekbarHistoryMgr()
        }

        private fun createWidgetDataMgr(viewModel: RendererViewModel): WidgetDataMgr? {
            val customizationManager = viewModel.rendererInitData.customizationManager
            return customizationManager.createWidgetDataMgr(
                book = viewModel.book,
                widgetClient = viewModel.getSyncClients()?.widgetClient,
                userPersistenceDir = viewModel.getSyncClients()?.userPersistenceDirectory
            )
        }

        /**
         * Any failure returns null, including a missing expanded path, which throws at the
         * non-null assertion and is caught by the last catch. An unencrypted book has no
         * decryption; its pages are read as they are.
         */
        fun getPageSpreadViewPort(book: Book, containerRef: Long, cfiRef: Long): PageSpreadViewPort? {
            var pageSpreadViewPort: PageSpreadViewPort? = null
            val container = book.getDataSrc(SafeNative.getPkgIndexForLocation(containerRef, cfiRef))
            val path = container.expandedFileAbsPath
            val decryption = book.decryption

            try {
                pageSpreadViewPort =
                    getPageSpreadViewPort(containerRef, cfiRef, path!!, decryption)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: DecryptionException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return pageSpreadViewPort
        }

        /**
         * Reads the whole content file that the CFI points to, decrypts it and passes the bytes to
         * native code for the viewport. The hashed path is split at '#' and only the part before
         * it is used. For example, "OEBPS/ch1.xhtml#p3" reads path/OEBPS/ch1.xhtml, and
         * dropLastWhile turns "ch1.xhtml#" into just ["ch1.xhtml"].
         */
        private fun getPageSpreadViewPort(rendererRef: Long, cfiRef: Long, path: String, decryption: Decryption?): PageSpreadViewPort? {
            val hashedFile = SafeNative.getPathFromCfi(rendererRef, cfiRef) ?: return null
            if (hashedFile.isEmpty()) return null

            val splitList = hashedFile.split("#".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            val fileName = "$path${File.separator}${splitList[0]}"
            val file = File(fileName)
            val inputStream: InputStream = FileInputStream(file)
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()

            // The decryption step gets the relative file name along with the bytes, and null
            // decryption stands for an unencrypted book.
            return NativeGlue.getPageSpreadViewPort(rendererRef, cfiRef, decryptBytes(buffer, rendererRef, splitList[0], decryption))
        }
    }

    /**
     * This call passes no TTSClient, while the map overload below passes this view model.
     */
    fun startSpeaking(text: String) = ttsMgr.play(text, null)
    fun startSpeaking(texts: Map<String, EpubUtterance>, pageLanguage: String?) {
        // Passing this view model as the client is what routes onUtteranceStart and
        // onUtteranceEmpty back here; the map is copied into a new mutable map first.
        ttsMgr.play(texts.toMutableMap(), this, pageLanguage)
    }

    fun stopSpeaking() = ttsMgr.stop()
    fun pauseSpeaking() = ttsMgr.pause()
    fun resumeSpeaking() = ttsMgr.resume()
    fun speakAnnouncement(text: String) {
        ttsMgr.speakAnnouncement(text)
    }

    /**
     * Changing the speed during playback pauses, applies the new speed and resumes, so playback
     * continues at the new rate. When speech is idle, only the speed is stored.
     */
    var readingSpeed: TTSMgr.TTSSpeed
        get() = ttsMgr.getReadingSpeed()
        set(readingSpeed) {
            val isPlaying = ttsMgr.isPlaying()

            if (isPlaying) pauseSpeaking()
            ttsMgr.setReadingSpeed(readingSpeed)
            if (isPlaying) resumeSpeaking()
        }

    /**
     * Expansion starts only from NOT_STARTED, so repeated calls do not restart a download that is
     * running or done.
     */
    fun startDownload() {
        with(book.getDataSrc(book.currentDataSource.packageIndex)) {
            if (transactionState == TransactionState.NOT_STARTED) expandEpub()
        }
    }

    /**
     * Only a download that is still PROCESSING is cancelled; in any other state this does nothing.
     */
    fun cancelDownload() {
        with(book.getDataSrc(book.currentDataSource.packageIndex)) {
            if (transactionState == TransactionState.PROCESSING) cancelDownload()
        }
    }


    /**
     * Walks the package's TOC trees in order and keeps one (path, cfiRef) pair for each run of
     * consecutive nodes that share a file path. Nodes without a path are skipped. For example,
     * paths ch1, ch1, ch2, ch1 give ch1, ch2, ch1: only neighbouring repeats collapse, and each
     * pair keeps the cfiRef of the first node in its run.
     */
    private fun filterRepeatingPaths(inBook: Book, inContainer: DataSourceContainer): List<Pair<String, Long>> {
        val fullTOC = SafeNative.getTocForPackage(inBook.containerRef, inContainer.packageIndex).flatMap { toc -> toc.getFlattened() }
        val filteredPaths = mutableListOf<Pair<String, Long>>()
        fullTOC.forEach { node ->
            val filePath = node.getRelativeFilePath()
            if (filePath != null) {
                if (filteredPaths.isEmpty() || filteredPaths.last().first != filePath) {
                    filteredPaths.add(Pair(filePath, node.cfiRef))
                }
            }
        }
        return filteredPaths
    }

    /**
     * The event carries the item's own CFI, not the navigator's current one.
     */
    private fun showBottomOrTop(
        bottom: Boolean,
        item: InfiniteScrollItem
    ) {
        _fragmentEvents.value = Event(
            content = FragmentEvent.OnRequestShowLocation(bottom),
            cfi = item.cfiStringRef
        )
    }

    /**
     * Rebuilds the whole list. A package whose data is available gives one item per filtered TOC
     * path, with "/" added in front. A package that is not available gives a single placeholder
     * with a null path, positioned at its first spine entry.
     */
    fun updateItems() {
        val newItems: MutableList<InfiniteScrollItem> = mutableListOf()

        val packages = book.getDataSources()
        newItems.addAll(
            packages.flatMap { packageEntry ->
                if (book.isDataSourceAtIndexAvailable(packageEntry.packageIndex)) {
                    val tocEntries = filterRepeatingPaths(book, packageEntry)

                        tocEntries.map {
                            InfiniteScrollItem(
                                bookTitle = packageEntry.dataSrcTitle,
                                relativeFilePath = "/" + it.first,
                                container = packageEntry,
                                cfiStringRef = CFI(it.second).cfiStringRepresentation
                            )
                        }
                } else {
                    val spineCfi =
                        NativeGlue.getCFIFromSpineIndex(book.containerRef, NativeGlue.firstSpineIndexOf(book.containerRef, packageEntry.packageIndex))
                    // If the spine value is not a valid CFI, the raw number is kept as text so the
                    // placeholder still has a reference.
                    val cfiStringRef =
                        if (CFI.isValidCFI(spineCfi)) {
                            CFI(spineCfi).cfiStringRepresentation
                        } else {
                            spineCfi.toString()
                        }

                    listOf(
                        InfiniteScrollItem(
                            bookTitle = packageEntry.dataSrcTitle,
                            relativeFilePath = null,
                            container = packageEntry,
                            cfiStringRef = cfiStringRef
                        )
                    )
                }
            }
        )

        // postValue allows calls from any thread, but items.value shows the new list only after
        // the main thread applies it.
        _items.postValue(newItems)
    }

    /**
     * Returns null when cfi is null or nothing matches. A package whose download has not started
     * is matched to its placeholder by package index. Otherwise the first item whose path ends
     * with the CFI's base path is chosen; with no base path, none is.
     */
    fun findItemForCfi(cfi: CFI?): InfiniteScrollItem? {
        var item: InfiniteScrollItem? = null

            if (cfi != null) {
                val pkgIndex = SafeNative.getPkgIndexForLocation(book.containerRef, cfi.cfiRef)
                val destContainer = book.getDataSources()[pkgIndex]
                if (destContainer.getTransactionState() == TransactionState.NOT_STARTED) {
                    item = items.value?.firstOrNull { it.container.packageIndex == destContainer.packageIndex }
                } else {
                    val ref = book.containerRef
                    val halfURL = SafeNative.getBasePathFromCfi(ref, cfi.cfiRef) ?: return null

                    // The "/" added in updateItems does not stop suffix matches: base path
                    // ch2.xhtml matches /OEBPS/ch2.xhtml. A file that shows up in several runs
                    // resolves to its earliest item.
                    item = items.value?.firstOrNull { (it.relativeFilePath != null) && (it.relativeFilePath!!).endsWith(halfURL) }
                }
            }


        return item
    }

    /**
     * Null when no item matches or the items have not been posted yet.
     */
    fun findItemIndexForCfi(cfi: CFI?): Int? {
        val item = findItemForCfi(cfi) ?: return null
        return items.value?.indexOf(item)
    }

    fun isCurrentItemDownloaded(): Boolean {
        val item = findItemForCfi(currentCfi)
        // Also false when no item matches the current CFI.
        return item?.container?.isDataAvailable ?: false
    }

    val currentCfi: CFI?
        get() = navigator.currentCfi

    val currentCfiRef: Long
        get() = navigator.currentCfiRef

    fun getPageTitleFromCFI(): String? {
        val jsItem = findItemForCfi(currentCfi)
        return jsItem?.chapterTitle
    }

    fun getCurrentPosition(): Int? = findItemIndexForCfi(currentCfi)


    /**
     * The result is the SPINE_INDEX_NOT_FOUND sentinel rather than an exception, so callers must
     * check for it.
     */
    fun getCurrentSpineIndex(): Int {
        return try {
            SafeNative.getSpineFromCfi(currentCfiRef)
        } catch (ex: SpineIndexNotFoundException) {
            LogInstrumentation.e(RendererViewModel::class.java.simpleName, ex.message, ex)
            SPINE_INDEX_NOT_FOUND
        }
    }

    fun getNavigationResult(cfi: CFI): NavigationResult = navigator.getNavigationResult(cfi)

    fun updateLocation(
        cfi: CFI,
        pushHereToBackStack: Boolean = true
    ): NavigationResult {
        return updateLocationWithRefresh(cfi, pushHereToBackStack, forceRefresh = false)
    }

    /**
     * forceRefresh asks the fragment to reload even when navigation did not succeed, while the
     * history push and the argument update happen either way.
     */
    fun updateLocationWithRefresh(
        cfi: CFI,
        pushHereToBackStack: Boolean = true,
        forceRefresh: Boolean = false
    ): NavigationResult {
        if (pushHereToBackStack) {
            // The location being left is what gets saved, so a later back step returns to it; with
            // no current CFI, nothing is saved.
            currentCfi?.let {
                val entry = SeekBarEntry(it.cfiStringRepresentation, currentRelativeHref)
                // Remember the location only once and notify listeners of the new history entry
                synchronized(seekbarHistoryMgr) {
                    // contains checks the whole history, so a location already saved at any depth
                    // is not pushed again and no event is posted.
                    if (!seekbarHistoryMgr.history.contains(entry)) {
                        seekbarHistoryMgr.history.push(entry)
                        seekbarHistoryMgr.postEventToBus(SeekbarHistoryChangedEvent())
                    }
                }
            }
        }

        val navigationResult = navigator.updateLocation(cfi)
        // Stored before the success check, so a failed navigation still replaces any earlier
        // arguments.
        additionalUrlArguments = navigationResult.additionalParams
        if (forceRefresh || navigationResult.status.isSuccessful) {
            _fragmentEvents.value =
                Event(FragmentEvent.OnRequestUpdateDataTarget(cfi), currentCfi?.cfiStringRepresentation ?: "")
        }

        return navigationResult
    }

    /**
     * A pageIndex outside the current items does nothing: the pager may still report a position of
     * the list it showed before the items were rebuilt (a chapter downloaded). The CFI comes from
     * the item's file path, or from the package spine for a placeholder item.
     */
    fun viewModelUpdateItems(
        pageIndex: Int,
        pushHereToBackStack: Boolean,
        navigationAction: NavigationAction,
        isPageChangeProgrammatic: Boolean
    ) {
        // Both arguments of the elvis come from the same item, so placeholder items navigate to
        // the start of their package.
        val item = items.value?.getOrNull(pageIndex) ?: return
        val cfi = item.relativeFilePath?.let { SafeNative.getCFIFromPath(book.containerRef, it) }
            ?: CFI(NativeGlue.getCFIFromSpineIndex(book.containerRef, NativeGlue.firstSpineIndexOf(book.containerRef, item.container.packageIndex)))

        // Programmatic page changes leave the navigator and history alone, so navigationResult is
        // null for them.
        val navigationResult = if (!isPageChangeProgrammatic) {
            updateLocationWithRefresh(cfi, pushHereToBackStack)
        } else {
            null
        }

        // The first action (PREV) shows the bottom of the page, the second one the top
        val showBottom: Boolean? = when (navigationAction.ordinal) {
            0 -> true
            1 -> false
            else -> null
        }

        // A programmatic change with no pending URL arguments always shows the top of the page.
        // When arguments are pending, execution falls through, and because navigationResult is
        // null no position is requested here.
        if (isPageChangeProgrammatic && additionalUrlArguments.first.isBlank()) {
            showBottomOrTop(false, item)
            return
        }

        // Only exactly SUCCESS scrolls to an edge; other statuses that count as successful do not.
        if (showBottom != null && navigationResult?.status == NavigationStatus.SUCCESS) {
            showBottomOrTop(showBottom, item)
        }
    }

    /**
     * The string goes to the fragment as JavaScript to run, tagged with the current CFI.
     */
    fun requestLoadUrl(urlToLoad: String) {
        _fragmentEvents.value = Event(FragmentEvent.OnRequestExecuteJavaScript(urlToLoad), currentCfi?.cfiStringRepresentation ?: "")
    }

    fun requestReading() {
        val item = findItemForCfi(currentCfi)
        if (item != null) {
            // postValue means this can be called from any thread. Nothing is sent when the current
            // CFI matches no item.
            _fragmentEvents.postValue(
                Event(
                    content = FragmentEvent.OnRequestReading,
                    cfi = item.cfiStringRef
                )
            )
        }
    }

    /**
     * Returns null when synchronization is off, when no sync info was saved, or when creation
     * throws (which is logged). If the provider already holds clients they are reused; otherwise
     * new ones are requested for the saved service name and this book's identifier.
     */
    fun getSyncClients(): ReaderDataSyncClients? {
            if (customizationManager.shouldSynchronize()) {
                val syncInfo = savedStateHandle.get<SyncInfo?>(
                    SAVED_STATE_HANDLE_SYNC_INFO)
                if (syncInfo != null) {
                    try {
                        val currentSyncClients = syncClientsProvider?.readerDataSyncClients
                        if (currentSyncClients != null) {
                            return currentSyncClients
                        }
                        val providerFromClient =
                            syncClientsProvider?.createReaderDataSyncClients(
                                syncInfo.serviceName,
                                book.bookIdentifier
                            )
                        return providerFromClient
                    } catch (e: Exception) {
                        LogInstrumentation.e(TAG, "Failed to create sync clients", e)
                    }
                }
            }
        return null
    }

    /**
     * Called from onCleared, so the provider's clients do not outlive this reader.
     */
    fun resetSyncClients() {
        syncClientsProvider?.resetReaderDataSyncClients()
    }

    /**
     * Only asks the activity to go to the page; the navigator moves later, when that page is
     * loaded. At the first or last section, nothing happens.
     */
    fun doNavigation(toNext: Boolean) {
        val newCfi = navigator.getAdjacentSectionCFI(toNext) ?: return

        _activityEvents.value = Event(ActivityEvent.GoToPage(newCfi))
    }

    fun navigateTo(cfi: CFI) {
        _activityEvents.value = Event(ActivityEvent.GoToPage(cfi))
    }

    fun requestReload() {
        currentCfi?.let {
            _fragmentEvents.value =
                Event(FragmentEvent.OnRequestUpdateDataTarget(it), it.cfiStringRepresentation)
        }
    }

    /**
     * Called by TTSMgr when the text to speak runs out: it asks for the next section and clears
     * the spoken highlight. The clear event is tagged with the CFI that is still current, because
     * GoToPage has not moved the navigator yet. In the last section, neither event is sent.
     */
    override fun onUtteranceEmpty() {
        val newCfi = navigator.getAdjacentSectionCFI(true) ?: return
        val goToPageEvent = ActivityEvent.GoToPage(newCfi)
        _activityEvents.value = Event(goToPageEvent)

        val clearFocusJs = JavaScriptCalls.buildCall(
            "textToSpeechModule.clearFocus"
        )
        _fragmentEvents.value = Event(
            FragmentEvent.OnRequestExecuteJavaScript(clearFocusJs),
            currentCfi?.cfiStringRepresentation ?: ""
        )
    }

    fun resetNavigationState() {
        navigator.resetNavigationState()
    }

    fun resetAdditionalUrlArguments() {
        additionalUrlArguments = "" to ""
    }

    /**
     * Also makes that container the book's current data source. A null index throws at the
     * non-null assertion.
     */
    fun getDataSourceContainer(curDataSrcIndex: Int?): DataSourceContainer {
        val dataSorce: DataSourceContainer = book.getDataSrc(curDataSrcIndex!!)
        book.setCurrentDataSrc(dataSorce)
        return dataSorce
    }

    fun restoreFocusToImage(imageSrc: String) {
        _fragmentEvents.value = Event(
            FragmentEvent.OnRequestRestoreImageFocus(imageSrc),
            currentCfi?.cfiStringRepresentation ?: ""
        )
    }

    /**
     * TTSMgr asks for this after init registers the view model as its provider.
     */
    override fun getNotificationDetails(): TTSForegroundService.NotificationDetails {
        return TTSForegroundService.NotificationDetails(
            applicationName = AppData.instance().applicationName(),
            iconDrawable = AppData.instance().ttsNotificationIcon(),
            author = book.bookAuthor,
            title = book.bookTitle
        )
    }

    /**
     * Highlights the utterance being spoken by calling the page script with its CFI and index.
     */
    override fun onUtteranceStart(utteranceData: EpubUtterance) {
        val focusUtteranceJs = JavaScriptCalls.buildCall(
            "textToSpeechModule.focusUtterance",
            mapOf(
                "cfi" to utteranceData.cfi,
                "index" to utteranceData.index
            )
        )

        _fragmentEvents.value = Event(FragmentEvent.OnRequestExecuteJavaScript(focusUtteranceJs), currentCfi?.cfiStringRepresentation ?: "")
    }

    val currentRelativeHref: String?
        get() = navigator.currentRelativeHref

    /**
     * True only when the current href ends with "search"; a null href gives false.
     */
    val isSearchTermSelected: Boolean
        get() = currentRelativeHref?.endsWith("search") ?: false
}
