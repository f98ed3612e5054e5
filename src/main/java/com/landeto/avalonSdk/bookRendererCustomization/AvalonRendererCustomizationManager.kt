/*
 * Adapts the shared ePub renderer to Avalon. It turns off snapping, sync, the annotation popup's
 * buttons and the drawer, and sends back and home presses to AvalonExit. It also injects CSS read
 * from a raw resource, saves each navigation CFI to the assessment state, and supplies Avalon's
 * own annotation and last-location managers. The only instance state is rendererView, which
 * createBottomToolbar sets and onModuleInitializedEvent reads to find the current selection.
 * Parceling writes a single int marker, and CREATOR reads it back and builds a new, empty
 * instance.
 */
package com.landeto.avalonSdk.bookRendererCustomization

import android.app.Activity
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.ActionBar
import androidx.drawerlayout.widget.DrawerLayout
import com.landeto.avalonSdk.R
import com.landeto.avalonSdk.annotations.HighlightAnnotation
import com.landeto.avalonSdk.annotations.dataMgr.AnnotationDataManager
import com.landeto.avalonSdk.assessmentState.Exceptions.AssessmentStateException
import com.landeto.avalonSdk.bottomToolbar.AvalonBottomToolbar
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.avalonSdk.internal.AvalonExit
import com.landeto.avalonSdk.models.events.enums.AvalonAssignmentMode
import com.landeto.ePubReader.android.annotations.dataMgr.AnnotationsDataMgr
import com.landeto.ePubReader.android.dataprovider.LastLocationSyncClient
import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClient
import com.landeto.ePubReader.android.events.ModuleInitializedEvent
import com.landeto.ePubReader.android.models.AnnotationItem
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.utils.CfiData
import com.landeto.ePubReader.android.server.ReaderWebServer
import com.landeto.ePubReader.android.toc.viewControllers.TopLevelTocOptionsConfig
import com.landeto.ePubReader.android.viewRenderer.bottomToolbar.RendererViewBottomToolbar
import com.landeto.ePubReader.android.viewRenderer.customization.AnnotationPopupButtons
import com.landeto.ePubReader.android.viewRenderer.customization.RendererCustomizationManager
import com.landeto.ePubReader.android.viewRenderer.infinitescroll.InfiniteScrollFragment
import com.landeto.ePubReader.android.viewRenderer.injectable.InjectableScript
import com.landeto.ePubReader.android.viewRenderer.injectable.StaticCSSString
import com.landeto.ePubReader.android.viewRenderer.lastReadLocationMgr.LastReadLocationMgr
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererView
import com.landeto.ePubReader.android.viewRenderer.widget.DefaultWidgetDataMgr
import com.landeto.ePubReader.android.viewRenderer.widget.WidgetDataMgr
import com.landeto.avalonSdk.bookRendererCustomization.AvalonLastReadLocationMgr
import com.prinoLix.NavigationAction
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URI
import org.json.JSONArray

@Instrumented
class AvalonRendererCustomizationManager : RendererCustomizationManager(){
    /**
     * Set only in createBottomToolbar. Until then it is null, so onModuleInitializedEvent passes a
     * null selection id when it builds the highlight JSON.
     */
    private var rendererView: RendererView? = null

    override fun shouldSnapOpen(): Boolean {
        return false
    }

    override fun canSwitchSpineItems(currentSpineIndex: Int, navigationAction: NavigationAction): Boolean {
        return true
    }

    /**
     * The raw resource is read again on every call. If reading fails, the script wraps whatever
     * text was read before the failure, which may be an empty string.
     */
    override fun getInjectableScripts(context: Context): Array<InjectableScript> {
        val cssStrings = getAvalonCssString(context)
        return arrayOf(StaticCSSString(cssStrings))
    }

    override fun setScreenOrientation(activity: AppCompatActivity) {}

    override fun removeMenuButtons(menu: Menu) {}

    /**
     * Reading position is kept in the assessment state manager as a CFI string. If
     * AssessmentStateException is thrown, the CFI is not stored and only the stack trace is
     * printed.
     */
    override fun saveNavigationEvent(cfiData: CfiData) {
        try {
            val assessmentStateManager = AvalonCore.instance().assessmentStateManager()
            assessmentStateManager.currentCfi = cfiData.cfiString()
        } catch (e: AssessmentStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Hides all six popup buttons and every divider, so no colour, note or placemark choice is
     * offered from a text selection.
     */
    override fun setAnnotationPopupButtonsVisibility(buttons: AnnotationPopupButtons) {
        buttons.yellowButton().visibility = View.GONE
        buttons.greenButton().visibility = View.GONE
        buttons.blueButton().visibility = View.GONE
        buttons.pinkButton().visibility = View.GONE
        buttons.notesButton().visibility = View.GONE
        buttons.placemarkButton().visibility = View.GONE

        val dividers = buttons.dividers()
        for (divider in dividers) {
            divider.visibility = View.GONE
        }
    }

    override fun createWidgetDataMgr(
        book: Book,
        widgetSyncClient: ReaderDataSyncClient?,
        persistenceDir: URI?
    ): WidgetDataMgr? {
        return DefaultWidgetDataMgr(book, widgetSyncClient, persistenceDir)
    }

    /**
     * Ignores every parameter. Annotations come from the launcher params' contents instead of the
     * book or a persistence directory. onModuleInitializedEvent relies on this returning an
     * AnnotationDataManager and throws if it gets any other type.
     */
    override fun createAnnotationsDataMgr(
        book: Book,
        spineId: String?,
        shouldListenForBusEvents: Boolean,
        annotationSyncClient: ReaderDataSyncClient?,
        persistenceDir: URI?
    ): AnnotationsDataMgr {
        return AnnotationDataManager(
            AvalonCore.launcherParams().contents
        )
    }

    /**
     * The sync client, persistence directory and book id are all ignored, so last-location
     * handling is left to AvalonLastReadLocationMgr.
     */
    override fun createLastReadLocationMgr(
        lastLocationSyncClient: LastLocationSyncClient?,
        persistenceDir: URI?,
        bookId: String
    ): LastReadLocationMgr? {
        return AvalonLastReadLocationMgr()
    }

    /**
     * Returns true so the back press always counts as handled here, whether or not the exit goes
     * ahead.
     */
    override fun onBackButtonPress(fromActivity: Activity): Boolean {
        AvalonExit.attemptToExit(fromActivity)
        return true
    }

    /**
     * Only the home/up item is handled. Returning false for any other item leaves it to the
     * caller.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem, inActivity: Activity): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            AvalonExit.attemptToExit(inActivity)
            return true
        }
        return false
    }

    override fun shouldSynchronize(): Boolean {
        return false
    }

    /**
     * The super call runs first so these settings override whatever the base toolbar set up. The
     * drawables are loaded from the action bar's themed context.
     */
    override fun setupTopToolbar(actionBar: ActionBar, drawableIcon: Int, view: View) {
        super.setupTopToolbar(actionBar, drawableIcon, view)

        val context = actionBar.themedContext
        actionBar.elevation = 0f
        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.show()
        actionBar.setHomeButtonEnabled(true)
        actionBar.setBackgroundDrawable(context.getDrawable(R.drawable.avalon_reading_action_bar))
        actionBar.setHomeAsUpIndicator(context.getDrawable(R.drawable.ic_avalon_reader_exit))
    }

    /**
     * Writes one marker int and nothing else, so rendererView does not survive parceling. CREATOR
     * reads exactly one int back, so the two sides must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Gives a fixed offset of 40 whatever the midpoint, display width or edge buffer.
     */
    override fun calculateAnnotationPopupOffset(
        midX: Int,
        displayWidth: Int,
        edgeBuffer: Int
    ): Int {
        return 40
    }

    /**
     * Acts only when the event name contains "smartbookModule". It builds JSON from the
     * highlights, marking the one whose id matches the renderer's current selection. The JSON goes
     * to highlightProvider.updateAnnotations, and search-term highlighting runs afterwards. No
     * script is loaded when the JSON is empty, meaning there are no highlights or one was not a
     * HighlightAnnotation.
     */
    override fun onModuleInitializedEvent(
        moduleInitializedEvent: ModuleInitializedEvent,
        annotationsDataMgr: AnnotationsDataMgr,
        readerFragment: InfiniteScrollFragment
    ) {
        if (!TextUtils.isEmpty(moduleInitializedEvent.name()) && moduleInitializedEvent.name().contains("smartbookModule")) {
            if (annotationsDataMgr is AnnotationDataManager) {
                val selectedHighlightId =
                    rendererView?.rendererPresenter()?.currentSelectionId()
                val jsonForHighlights = createJsonForHighlight(annotationsDataMgr.highlights, selectedHighlightId)
                if (!TextUtils.isEmpty(jsonForHighlights)) {
                    val script =
                        "javascript:highlightProvider.updateAnnotations( 'smartbookModule', $jsonForHighlights );" +
                                " window.SearchModule.highlightSearchTerm();"
                    readerFragment.ePubView.loadUrl(script)
                }
            } else {
                throw IllegalArgumentException("'annotationsDataMgr should always be of type ''SmartbookAnnotationsDataMgr' for Avalon.")
            }
        }
    }

    /**
     * Stops the server for the given port through ReaderWebServer.getInstance.
     */
    override fun stopReaderWebServer(webServerPortNumber: Int) {
        ReaderWebServer.getInstance(webServerPortNumber).stopServer()
    }

    override fun isAvalon(): Boolean {
        return true
    }

    override fun storeRendererActivityRef(activity: RendererActivity) {
        AvalonCore.instance().setRendererActivity(activity)
    }

    /**
     * Saving the view here is what later lets onModuleInitializedEvent ask its presenter for the
     * current selection id.
     */
    override fun createBottomToolbar(view: RendererView): RendererViewBottomToolbar? {
        this.rendererView = view
        return AvalonBottomToolbar(view)
    }

    /**
     * Locks the drawer closed and returns true to report it as disabled.
     */
    override fun disableDrawer(drawerLayout: DrawerLayout): Boolean {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        return true
    }

    /**
     * All four top-level TOC options are passed as false.
     */
    override fun topLevelTocOptionsConfig(): TopLevelTocOptionsConfig {
        return TopLevelTocOptionsConfig(false,
                false,
                false,
                false)
    }

    override fun showToc(): Boolean {
        return true
    }

    companion object {

        /**
         * Reads the assignment mode from default shared preferences, with "" when the key is
         * missing. It is true only when the value equals NEW_MATERIAL's value.
         */
        private fun isAssignmentNewMaterial(context: Context): Boolean {
            val fromSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("com.landeto.avalonSdk.util.assignmentMode", "")
            return fromSharedPreferences == AvalonAssignmentMode.NEW_MATERIAL.value
        }

        // Reads the Avalon CSS raw resource line by line into a single string.
        private fun getAvalonCssString(context: Context): String {
            val sb = StringBuilder()
            try {
                // use closes the reader and the resource stream even on error. readLine drops line
                // endings, so lines "a {" and "}" join as "a {}". On IOException the error is
                // logged and the partial text is returned.
                context.resources.openRawResource(R.raw.avalon_css_strings).use { `is` ->
                    BufferedReader(InputStreamReader(`is`)).use { reader ->
                        var line = reader.readLine()
                        while (line != null) {
                            sb.append(line)
                            line = reader.readLine()
                        }
                    }
                }
            } catch (e: IOException) {
                LogInstrumentation.e("i", "Exception when reading the raw resource:\n$e")
            }
            return sb.toString()
        }

        /**
         * Reading the single marker int keeps the parcel position in step with writeToParcel. The
         * result is always a fresh instance with rendererView null.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AvalonRendererCustomizationManager> = object : Parcelable.Creator<AvalonRendererCustomizationManager> {
            override fun createFromParcel(parcel: Parcel): AvalonRendererCustomizationManager {
                parcel.readInt()
                return AvalonRendererCustomizationManager()
            }

            override fun newArray(size: Int): Array<AvalonRendererCustomizationManager?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun createJsonForHighlight(highlights: List<AnnotationItem>?, selectedHighlightId: String?): String {
            if (highlights != null && highlights.size > 0) {
                try {
                    val array = JSONArray()
                    val iterator: Iterator<*> = highlights.iterator()
                    while (iterator.hasNext()) {
                        val highlightAnnotation = iterator.next() as HighlightAnnotation
                        val highlightJson = highlightAnnotation.toHighlightJson(highlightAnnotation.annotation.id == selectedHighlightId)
                        array.put(highlightJson)
                    }
                    return array.toString()
                } catch (e: ClassCastException) {
                    return ""
                }
            } else {
                return ""
            }
        }
    }
}
