/*
 * Fills in every hook of RendererCustomizationManager with the reader's defaults: most flags and
 * callbacks return a fixed value or do nothing, and the factory hooks build the default
 * annotation, widget and last-location managers. Its only state is syncInfo, which decides
 * shouldSynchronize and is the one value written to and read back from a Parcel, so that choice
 * survives parcelling.
 */
package com.landeto.ePubReader.android.viewRenderer.customization

import android.app.Activity
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.landeto.ePubReader.android.annotations.dataMgr.AnnotationsDataMgr
import com.landeto.ePubReader.android.annotations.dataMgr.DefaultAnnotationsDataMgr
import com.landeto.ePubReader.android.dataprovider.LastLocationSyncClient
import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClient
import com.landeto.ePubReader.android.dataprovider.SyncInfo
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.server.ReaderWebServer
import com.landeto.ePubReader.android.toc.viewControllers.TopLevelTocOptionsConfig
import com.landeto.ePubReader.android.viewRenderer.bottomToolbar.RendererViewBottomToolbar
import com.landeto.ePubReader.android.viewRenderer.injectable.InjectableScript
import com.landeto.ePubReader.android.viewRenderer.lastReadLocationMgr.LastReadLocationMgr
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererView
import com.landeto.ePubReader.android.viewRenderer.widget.DefaultWidgetDataMgr
import com.landeto.ePubReader.android.viewRenderer.widget.WidgetDataMgr
import com.prinoLix.NavigationAction
import java.io.File
import java.net.URI

/**
 * The reader as it comes, for hosts that give no customization of their own (SdkLauncherActivity):
 * every toolbar item, the drawer and all annotation tools; reading data is synchronized when the
 * launch named whose it is (syncInfo), and the last read location is kept with the user's data.
 */
class RendererCustomization(private val syncInfo: SyncInfo?) : RendererCustomizationManager() {

    /**
     * These hooks keep the default behaviour: no snap-open, no injected scripts, no orientation
     * change or menu edits, and false from the back-press and item-selection hooks.
     */
    override fun shouldSnapOpen(): Boolean = false

    override fun getInjectableScripts(context: Context): Array<InjectableScript> = emptyArray()

    override fun setScreenOrientation(activity: AppCompatActivity) {}

    override fun removeMenuButtons(menu: Menu) {}

    override fun onBackButtonPress(fromActivity: Activity): Boolean = false

    override fun onOptionsItemSelected(menuItem: MenuItem, inActivity: Activity): Boolean = false

    /**
     * True exactly when a SyncInfo was given; a null one, also after parcelling, turns
     * synchronization off.
     */
    override fun shouldSynchronize(): Boolean = syncInfo != null

    /** Centres the popup's arrow on the selection, kept edgeBuffer clear of both screen edges. */
    override fun calculateAnnotationPopupOffset(midX: Int, displayWidth: Int, edgeBuffer: Int): Int =
        if (displayWidth <= 2 * edgeBuffer) displayWidth / 2 else midX.coerceIn(edgeBuffer, displayWidth - edgeBuffer)

    /**
     * Looks up the server by its port number and stops it.
     */
    override fun stopReaderWebServer(webServerPortNumber: Int) {
        ReaderWebServer.getInstance(webServerPortNumber).stopServer()
    }

    override fun isAvalon(): Boolean = false

    override fun disableDrawer(drawerLayout: DrawerLayout): Boolean = false

    override fun showToc(): Boolean = true

    override fun createAnnotationsDataMgr(
        book: Book,
        isTokenExpired: String?,
        enabled: Boolean,
        annotationClient: ReaderDataSyncClient?,
        userPersistenceDir: URI?
    ): AnnotationsDataMgr =
        DefaultAnnotationsDataMgr(book, isTokenExpired, enabled, annotationClient, userPersistenceDir)

    override fun createWidgetDataMgr(
        book: Book,
        widgetClient: ReaderDataSyncClient?,
        userPersistenceDir: URI?
    ): WidgetDataMgr = DefaultWidgetDataMgr(book, widgetClient, userPersistenceDir)

    /**
     * Never blocks a move to another spine item, whatever the index or action.
     */
    override fun canSwitchSpineItems(currentSpineIndex: Int, navigationAction: NavigationAction): Boolean = true

    /**
     * Hides nothing, so the popup keeps the buttons its layout shows.
     */
    override fun setAnnotationPopupButtonsVisibility(buttons: AnnotationPopupButtons) {}

    /** Kept in <persistenceDir>/<bookId>/lastLocation; nothing is kept without a directory. */
    override fun createLastReadLocationMgr(
        lastLocationSyncClient: LastLocationSyncClient?,
        persistenceDir: URI?,
        bookId: String
    ): LastReadLocationMgr? {
        // Without a persistence directory there is nowhere to keep the location, so no manager is
        // made and the caller gets null.
        val dir = persistenceDir ?: return null
        if (bookId.isEmpty()) return null
        // For dir file:/data/u and bookId b1 the file is /data/u/b1/lastLocation; File(URI)
        // accepts only an absolute, hierarchical file URI and throws IllegalArgumentException
        // otherwise.
        return LastReadLocationMgr(File(File(File(dir), bookId), LAST_LOCATION_FILE))
    }

    override fun createBottomToolbar(view: RendererView): RendererViewBottomToolbar? = null

    /**
     * Every whole-book menu action of the contents is shown.
     */
    override fun topLevelTocOptionsConfig(): TopLevelTocOptionsConfig = TopLevelTocOptionsConfig.ALL

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The only field written; createFromParcel reads back this single value.
        dest.writeParcelable(syncInfo, flags)
    }

    /**
     * The parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        private const val LAST_LOCATION_FILE = "lastLocation"

        @JvmField
        val CREATOR: Parcelable.Creator<RendererCustomization> = object : Parcelable.Creator<RendererCustomization> {
            // Reads syncInfo with SyncInfo's class loader so the parcelled class can be found; a
            // null written by writeToParcel comes back null.
            override fun createFromParcel(parcel: Parcel): RendererCustomization =
                RendererCustomization(parcel.readParcelable(SyncInfo::class.java.classLoader))

            override fun newArray(size: Int): Array<RendererCustomization?> = arrayOfNulls(size)
        }
    }
}
