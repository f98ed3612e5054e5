/*
 * Runs the search screen for a book open in a renderer activity, offering text search, a jump to a
 * print page label, or both. onCreate finds that renderer through an id passed in the intent,
 * finishes early if the layout, the activity or its presenter is missing, and then sets up the
 * results list when the book has a search directory and the jump button when native code reports
 * page labels. onCreateOptionsMenu sets the query hint and replays the last saved query. A
 * submitted query starts SearchDataManager's search, and the SearchCompleteEvent that arrives on
 * the bus refreshes the list and count. Data source transactions refresh the list while the screen
 * is open; the listeners are added in onCreate and removed in onDestroy.
 */
package com.landeto.ePubReader.android.search.viewControllers

import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar

import com.example.readerlib.R
import com.google.android.material.appbar.AppBarLayout
import com.landeto.ePubReader.android.annotations.viewControllers.WindowInsetApplier
import com.landeto.ePubReader.android.base.BaseSDKActivity
import com.landeto.ePubReader.android.events.ScreenViewEvent
import com.landeto.ePubReader.android.events.ScreenName
import com.landeto.ePubReader.android.events.SearchCompleteEvent
import com.landeto.ePubReader.android.internal.DataSourceTransactionCallback
import com.landeto.ePubReader.android.internal.preferences.ReaderPreferencesMgr
import com.landeto.ePubReader.android.models.DataSourceContainer
import com.landeto.ePubReader.android.nativeGlue.NativeGlue
import com.landeto.ePubReader.android.search.adapters.SearchResultsAdapter
import com.landeto.ePubReader.android.search.dataMgr.SearchDataManager
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.ePubReader.android.viewRenderer.utils.EdgeToEdgeDelegateImpl
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererView
import com.squareup.otto.Subscribe

/**
 * Class - SearchActivity
 *
 * Description - Activity for searching for text or pages in a book.
 */
open class SearchActivity : BaseSDKActivity(), SearchView.OnQueryTextListener, DataSourceTransactionCallback {
    private lateinit var rootLayout: LinearLayout
    private lateinit var backButton: ImageButton
    private lateinit var searchView: SearchView
    private lateinit var appBarLayout: AppBarLayout
    /**
     * Only created when text search is possible, so it stays null for a book that can only be
     * searched by page.
     */
    private var resultsAdapter: SearchResultsAdapter? = null
    private lateinit var resultsList: ListView
    private lateinit var resultsCountView: TextView
    /**
     * Initialized only when textSearchable is true; every use is guarded by that flag or follows
     * from it.
     */
    private lateinit var searchDataManager: SearchDataManager
    private lateinit var rendererPresenter: RendererPresenter
    /**
     * Holds the saved query restored in onCreateOptionsMenu and each later submitted query.
     */
    private var searchQuery: String = ""
    private lateinit var edgeToEdgeDelegate: EdgeToEdgeDelegateImpl
    private var textSearchable = false
    private var pageSearchable = false
    private var accessibilityManager: AccessibilityManager? = null

    /**
     * Only looked up when pageSearchable is true, so it must not be touched for books without page
     * labels.
     */
    private lateinit var jumpToPageButton: Button
    /**
     * Set as the jump button's click listener in onCreate.
     */
    internal val jumpToPageClickListener = JumpToPageListener(this)

    /**
     * updates the result count and the result list view when search query changes.
     */
    private fun updateResultsCount() {
        // Reloads the stored results into the adapter before anything is counted, so the list and
        // the count reflect the same search.
        resultsAdapter?.let {
            it.results = searchDataManager.loadResults()
            it.notifyDataSetChanged()
        }
        // A null or empty result list hides the count view instead of showing zero.
        resultsAdapter?.results.let {
            if (!it.isNullOrEmpty()) {
                resultsCountView.visibility = View.VISIBLE
                var delay: Long = 500 // ensures view is ready for accessibility focus change
                accessibilityManager?.let { manager ->
                    if (manager.isEnabled) {
                        // With accessibility on, the search field is made unfocusable for 500 ms
                        // and the keyboard and focus are dropped, so the delayed focus request can
                        // land on the count view instead of returning to the field.
                        this.temporarilyDisableFocus(searchView)
                        val countView = resultsCountView
                        var imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(searchView.windowToken, 0)
                        searchView.clearFocus()
                        searchView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED)
                        Handler(Looper.getMainLooper()).postDelayed({
                            countView.requestFocus()
                        }, delay)
                    }
                }
                // The count comes from the data manager's results: 3 results give the plural
                // string formatted with 3, exactly 1 gives the singular one, and 0 leaves the text
                // unchanged.
                searchDataManager.results.size.let {
                    if (it > 1) {
                        resultsCountView.text = String.format(getString(R.string.search_results_count_plural), it)
                    } else if (it == 1) {
                        resultsCountView.text = String.format(getString(R.string.search_results_count_singular), it)
                    }
                }
            } else {
                resultsCountView.visibility = View.GONE
            }
        }
    }

    /**
     * Shows or hides the jump button; its label only changes when pageText is non-empty, so an
     * empty label keeps the earlier text.
     */
    fun setJumpToPageVisible(pageText: String?, visible: Boolean) {
        if (visible) {
            jumpToPageButton.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(pageText)) {
                jumpToPageButton.text = getString(R.string.jump_to_page, pageText)
                jumpToPageButton.setTextColor(getColor(android.R.color.white))
            }
        } else {
            jumpToPageButton.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Kept so later steps can check whether accessibility services are enabled before moving
        // focus.
        accessibilityManager = getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager?
        enableEdgeToEdge()

        setContentView(R.layout.activity_search)

        setTitle("")
        val rootId = R.id.search_root_layout
        // Without the root view the screen cannot be built, so the activity ends here and leaves
        // later fields uninitialized.
        val rootView = findViewById<View>(rootId)
        if (rootView == null) {
            Log.e(TAG, "SearchDbg rootLayout missing after setContentView. layoutRes=activity_search; finishing.")
            finish()
            return
        } else {
            Log.d(TAG, "SearchDbg rootLayout present. id=$rootId instance=" + rootView.javaClass.simpleName)
        }

        // The extra names which renderer activity to search; a missing extra defaults to 0 and
        // falls through to the lookup.
        val activityId = intent.getIntExtra("rendererActivityIdTag", 0)
        val rendererActivity = RendererActivity.getRendererActivity(activityId)
        if (rendererActivity == null) {
            Log.e(TAG, "SearchDbg rendererActivity null for id=$activityId. Finishing to avoid NPE.")
            finish()
            return
        }

        // Every search path needs the presenter's book, so a missing presenter ends the activity
        // as well.
        val rendererPresenterFound = rendererActivity.rendererPresenter()
        if (rendererPresenterFound == null) {
            Log.e(TAG, "SearchDbg rendererPresenter null (activity id=$activityId) finishing.")
            finish()
            return
        }
        rendererPresenter = rendererPresenterFound
        rootLayout = rootView as LinearLayout
        backButton = findViewById(R.id.back_button)
        searchView = findViewById(R.id.search_view)
        appBarLayout = findViewById(R.id.search_appbar_layout)
        val toolbar: Toolbar = findViewById(R.id.search_tool_bar)
        setSupportActionBar(toolbar)

        backButton.setOnClickListener {
            finish()
        }
        // Text search needs a book with a search directory; without one the list, adapter and data
        // manager are never set up.
        textSearchable = rendererPresenter.book != null &&
            rendererPresenter.book.searchDir != null

        if (textSearchable) {
            searchDataManager = SearchDataManager(rendererPresenter)
            // Native search is pointed at the book's search directory before any results are
            // loaded or queries run.
            NativeGlue.setSearchDirectory(
                rendererPresenter.book.containerRef,
                rendererPresenter.book.searchDir.getAbsolutePath()
            )
            // Results already stored are shown before any new query is typed.
            val results = searchDataManager.loadResults()
            val presenter = rendererPresenter

            val adapter = SearchResultsAdapter()
            adapter.results = results
            adapter.activity = this
            adapter.setLayoutInflater(getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            adapter.setRendererPresenter(presenter)

            resultsAdapter = adapter
            resultsList = findViewById(R.id.searchResults_list)
            // The header is added before the adapter is set, the order ListView required on older
            // platform versions.
            val headerView = layoutInflater.inflate(R.layout.search_list_view_header, null, false)
            resultsList.addHeaderView(headerView)
            resultsList.adapter = resultsAdapter
            resultsCountView = findViewById(R.id.search_results_count_view)

            // Sets the count's visibility and text from the results just loaded.
            updateResultsCount()

            // Registered for every data source so the list refreshes during transactions;
            // onDestroy removes the same listeners.
            for (container in rendererPresenter.book.dataSources) {
                container.addTransactionStateUIListener(this)
            }
        }

        // Page search is decided by native code on the book's container, independently of text
        // search.
        pageSearchable = rendererPresenter.book != null &&
            NativeGlue.isPageSearchable(rendererPresenter.book.containerRef)
        if (pageSearchable) {
            jumpToPageButton = findViewById(R.id.jumpToPageButton)
            jumpToPageButton.setOnClickListener(jumpToPageClickListener)
        }
        // With neither kind of search available, only the not-searchable message is shown.
        if (!textSearchable && !pageSearchable) {
            val noBookSearchLayout = findViewById<LinearLayout>(R.id.not_searchable_view)
            noBookSearchLayout.visibility = View.VISIBLE
            val emptyMsgView: TextView = noBookSearchLayout.findViewById(R.id.empty_msg_text_view)
            emptyMsgView.text = getString(R.string.not_searchable_message)
            emptyMsgView.setTextColor(getColor(R.color.reader_spec_c3))
        }
        // Posted so the focus request runs after onCreate has returned.
        Handler().post {searchView.requestFocus()}

        edgeToEdgeDelegate = EdgeToEdgeDelegateImpl(this)
        // inset type mask: status bars, navigation bars, caption bar and system overlays
        edgeToEdgeDelegate.registerInsetTarget(
            appBarLayout,
            519,
            WindowInsetApplier(2)
        )

        // Insets are registered for the app bar before edge-to-edge handling is set up on the
        // root.
        edgeToEdgeDelegate.setupEdgeToEdge(rootLayout)
    }

    /**
     * The search field is wired here instead of in onCreate; when neither search is possible it
     * gets no listener or hint, and the menu is still shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (pageSearchable || textSearchable) {
            val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
            searchView.setOnQueryTextListener(this)
            if (textSearchable && pageSearchable) {
                searchView.setQueryHint(getString(R.string.search_for_text_or_page_label))
            } else if (pageSearchable && !textSearchable) {
                searchView.setQueryHint(getString(R.string.search_for_page_label))
            } else if (textSearchable && !pageSearchable) {
                searchView.setQueryHint(getString(R.string.search_for_text_label))
            }
            // Ties the field to this activity's searchable configuration from the search service.
            searchView.setSearchableInfo(
                searchManager.getSearchableInfo(
                    ComponentName(
                        this,
                        SearchActivity::class.java
                    )
                )
            )

            searchView.requestFocus()

            // The query saved by onQueryTextSubmit on an earlier visit is replayed so the last
            // search comes back.
            searchQuery = ReaderPreferencesMgr.getSearchQuery(
                this
            ).value

            // setQuery with false fills the field without submitting, so no progress dialog is
            // shown; the text search is started directly instead, and the posted clearFocus runs
            // once the field has expanded.
            if (!TextUtils.isEmpty(searchQuery)) {
                if (textSearchable) searchDataManager.search(searchQuery)
                searchView.setQuery(searchQuery, false)
                searchView.setIconified(false)
                Handler().post {searchView.clearFocus()}
            }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        // onCreate may have finished early without a presenter
        if (!::rendererPresenter.isInitialized) {
            return
        }
        // Removes the transaction listeners so data sources stop calling back into a destroyed
        // activity.
        for (container in rendererPresenter.book.dataSources) {
            container.removeTransactionStateUIListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted on every resume, so returning to the screen records another screen view.
        BusProvider.post(ScreenViewEvent(ScreenName.SEARCH, this))
    }

    /**
     * Delivered through the bus when a search finishes; it closes the progress dialog opened by
     * onQueryTextSubmit and refreshes the list and count.
     */
    @Subscribe
    open fun onSearchCompleteEvent(event: SearchCompleteEvent) {
        hideProgressDialog()
        searchView.clearFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchView.windowToken, 0)
        updateResultsCount()
        // Clears focus again with accessibility on and tells the accessibility services that focus
        // has left the search field.
        accessibilityManager?.let { manager ->
            if (manager.isEnabled) {
                searchView.clearFocus()
                searchView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED)
            }
        }
    }

    override fun onTransactionInProgress(container: DataSourceContainer) {
        // The adapter exists here because these listeners are only registered once the adapter has
        // been created.
        resultsAdapter!!.notifyDataSetChanged()
    }

    override fun onTransactionFinished(container: DataSourceContainer) {
        resultsAdapter!!.notifyDataSetChanged()
    }

    /**
     * Nothing is refreshed for a cancelled transaction.
     */
    override fun onTransactionCancelled(container: DataSourceContainer) {}
    /**
     * Temporarily makes [view] non-focusable, both with and without touch,
     * and restores its focusability after a short delay.
     */
    open fun temporarilyDisableFocus(view: View) {
        view.isFocusable = false
        view.isFocusableInTouchMode = false

        // The restore runs on the main looper, so it is safe to touch the view from that callback.
        Handler(Looper.getMainLooper()).postDelayed({
            view.isFocusable = true
            view.isFocusableInTouchMode = true
        }, 500)
    }

    /**
     * Keeps the query for the next visit, offers the jump to a print page it names, and starts the
     * text search behind a progress dialog.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        // A null or blank query returns false and leaves the submit to the SearchView, with
        // nothing saved or searched.
        val text = query?.trim().orEmpty()
        if (text.isEmpty()) return false
        searchQuery = text
        // Saved so onCreateOptionsMenu can restore it on the next visit.
        ReaderPreferencesMgr.getSearchQuery(this).putValue(text)
        if (pageSearchable) updateJumpToPage(text)
        if (textSearchable) {
            showProgressDialog(getString(R.string.searching), null)
            searchDataManager.search(text)
        }
        return true
    }

    /** While typing, only the jump-to-page button follows the text. */
    override fun onQueryTextChange(newText: String?): Boolean {
        // Returning false leaves the text change to the SearchView's default handling.
        if (pageSearchable) updateJumpToPage(newText)
        return false
    }

    private fun updateJumpToPage(text: String?) {
        // A reference of 0 means no page has that label; for example typing "12" on a book with a
        // page labelled 12 shows the button, and typing "xyz" hides it.
        val cfiRef = NativeGlue.getCFIFromPageLabel(rendererPresenter.book.containerRef, text)
        setJumpToPageVisible(text?.trim(), cfiRef != 0L)
        // The reference is only used as a check here, so it is disposed right away.
        if (cfiRef != 0L) NativeGlue.disposeCfi(cfiRef)
    }

    /** Shows the print page the query names in the reader screen and closes the search. */
    fun jumpToPage() {
        // Looks up the label again from the current field text, which is not trimmed here, unlike
        // in updateJumpToPage.
        val cfiRef = NativeGlue.getCFIFromPageLabel(rendererPresenter.book.containerRef, searchView.query?.toString())
        if (cfiRef == 0L) return
        (rendererPresenter as? RendererView)?.showPage(cfiRef)
        finish()
    }

    companion object {
        private const val TAG = "SearchActivity"
        const val NO_FLAGS = 0
    }
}
