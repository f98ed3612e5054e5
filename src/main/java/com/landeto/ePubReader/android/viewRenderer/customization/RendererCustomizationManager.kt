package com.landeto.ePubReader.android.viewRenderer.customization

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.prinoLix.NavigationAction
import com.landeto.ePubReader.android.annotations.dataMgr.AnnotationsDataMgr
import com.landeto.ePubReader.android.dataprovider.LastLocationSyncClient
import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClient
import com.landeto.ePubReader.android.events.ModuleInitializedEvent
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.utils.CfiData
import com.landeto.ePubReader.android.toc.viewControllers.TopLevelTocOptionsConfig
import com.landeto.ePubReader.android.viewRenderer.bottomToolbar.RendererViewBottomToolbar
import com.landeto.ePubReader.android.viewRenderer.infinitescroll.InfiniteScrollFragment
import com.landeto.ePubReader.android.viewRenderer.injectable.InjectableScript
import com.landeto.ePubReader.android.viewRenderer.lastReadLocationMgr.LastReadLocationMgr
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererView
import com.landeto.ePubReader.android.viewRenderer.widget.WidgetDataMgr
import java.net.URI

/**
 * What a host app changes about the reader screen: its toolbar, menus, drawer and back button,
 * the markup injected into pages, and whether reading data is synchronized. Passed to the
 * reader screen in its intent, hence Parcelable.
 */
abstract class RendererCustomizationManager : Parcelable {

    /** Whether the table of contents drawer opens by itself when the book opens. */
    abstract fun shouldSnapOpen(): Boolean

    /** Markup added to the head of every page. */
    abstract fun getInjectableScripts(context: Context): Array<InjectableScript>

    abstract fun setScreenOrientation(activity: AppCompatActivity)

    /** Removes the toolbar items this host does not offer. */
    abstract fun removeMenuButtons(menu: Menu)

    /** Handles the back button; true when it did, so the screen does nothing more. */
    abstract fun onBackButtonPress(fromActivity: Activity): Boolean

    /** Handles a toolbar item; true when it did. */
    abstract fun onOptionsItemSelected(menuItem: MenuItem, inActivity: Activity): Boolean

    /** Whether annotations, widget data and the last location are synchronized with a server. */
    abstract fun shouldSynchronize(): Boolean

    /** Horizontal offset of the annotation popup's arrow for a selection centred at midX. */
    abstract fun calculateAnnotationPopupOffset(midX: Int, displayWidth: Int, edgeBuffer: Int): Int

    /** Stops the local web server when the reader closes. */
    abstract fun stopReaderWebServer(webServerPortNumber: Int)

    abstract fun isAvalon(): Boolean

    /** Locks the drawer when this host has none; true when it did. */
    abstract fun disableDrawer(drawerLayout: DrawerLayout): Boolean

    /** Whether the table of contents is offered. */
    abstract fun showToc(): Boolean

    /**
     * The annotation manager of the reader: isTokenExpired names the spine item it serves (null
     * for the whole book), enabled whether it listens for annotation events, annotationClient and
     * userPersistenceDir where annotations are synchronized and kept (null without sync).
     */
    abstract fun createAnnotationsDataMgr(
        book: Book,
        isTokenExpired: String?,
        enabled: Boolean,
        annotationClient: ReaderDataSyncClient?,
        userPersistenceDir: URI?
    ): AnnotationsDataMgr

    /** The widget state manager of the reader, or null when this host keeps no widget state. */
    abstract fun createWidgetDataMgr(
        book: Book,
        widgetClient: ReaderDataSyncClient?,
        userPersistenceDir: URI?
    ): WidgetDataMgr?

    /**
     * Whether the reader may page from the spine item at currentSpineIndex in the direction of
     * navigationAction (a host may hold the reader inside one item).
     */
    abstract fun canSwitchSpineItems(currentSpineIndex: Int, navigationAction: NavigationAction): Boolean

    /** Hides the annotation popup's buttons this host does not offer. */
    abstract fun setAnnotationPopupButtonsVisibility(buttons: AnnotationPopupButtons)

    /**
     * The keeper of the last read location of the book bookId: lastLocationSyncClient and
     * persistenceDir say where it is synchronized and kept (null without sync); null keeps none.
     */
    abstract fun createLastReadLocationMgr(
        lastLocationSyncClient: LastLocationSyncClient?,
        persistenceDir: URI?,
        bookId: String
    ): LastReadLocationMgr?

    /** A page's JavaScript module (named in the event) is ready in readerFragment's page. */
    open fun onModuleInitializedEvent(
        moduleInitializedEvent: ModuleInitializedEvent,
        annotationsDataMgr: AnnotationsDataMgr,
        readerFragment: InfiniteScrollFragment
    ) {}

    /** The reader screen opened; a host that must reach it later keeps it. */
    open fun storeRendererActivityRef(activity: RendererActivity) {}

    /** The reader moved to a location; a host that tracks where the reader is records it. */
    open fun saveNavigationEvent(cfiData: CfiData) {}

    /** Which whole-book actions the table of contents offers. */
    abstract fun topLevelTocOptionsConfig(): TopLevelTocOptionsConfig

    /** The toolbar shown below the pages of view, or null for none. */
    abstract fun createBottomToolbar(view: RendererView): RendererViewBottomToolbar?

    /** Shows the home button with the given icon (0 keeps the default arrow). */
    open fun setupTopToolbar(actionBar: ActionBar, drawableIcon: Int, view: View) {
        actionBar.setDisplayHomeAsUpEnabled(true)
        if (drawableIcon != 0) {
            actionBar.setHomeAsUpIndicator(drawableIcon)
        }
    }
}
