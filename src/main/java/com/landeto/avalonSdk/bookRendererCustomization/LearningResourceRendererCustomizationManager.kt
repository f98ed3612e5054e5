/*
 * Configures the reader for a learning resource by answering the renderer's customization hooks
 * with fixed values, several of them gated on the single isInteractive flag. When the flag is
 * false, the menu is cleared, the drawer is locked closed, the table of contents is hidden, and
 * the colour, note and placemark popup buttons and their dividers are gone. Annotations come from
 * the launcher parameters' contents, widget data from the default manager, and no last-location
 * manager or bottom toolbar is created. The flag is the only state: writeToParcel stores it and
 * CREATOR rebuilds the manager from it.
 */
package com.landeto.avalonSdk.bookRendererCustomization

import android.app.Activity
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.landeto.avalonSdk.annotations.dataMgr.AnnotationDataManager
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.ePubReader.android.annotations.dataMgr.AnnotationsDataMgr
import com.landeto.ePubReader.android.dataprovider.LastLocationSyncClient
import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClient
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.server.ReaderWebServer
import com.landeto.ePubReader.android.toc.viewControllers.TopLevelTocOptionsConfig
import com.landeto.ePubReader.android.viewRenderer.bottomToolbar.RendererViewBottomToolbar
import com.landeto.ePubReader.android.viewRenderer.customization.AnnotationPopupButtons
import com.landeto.ePubReader.android.viewRenderer.customization.RendererCustomizationManager
import com.landeto.ePubReader.android.viewRenderer.injectable.InjectableScript
import com.landeto.ePubReader.android.viewRenderer.lastReadLocationMgr.LastReadLocationMgr
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererView
import com.landeto.ePubReader.android.viewRenderer.widget.DefaultWidgetDataMgr
import com.landeto.ePubReader.android.viewRenderer.widget.WidgetDataMgr
import com.prinoLix.NavigationAction
import java.net.URI

/**
 * The reader of a learning resource opened from an assignment (LearningResourceLauncher): a short
 * book read on top of the assignment, left with the back button. It keeps no location and
 * synchronizes nothing; the assignment's highlights are shown as in the assignment's book.
 * isInteractive is false when the resource is opened from a question, to look at only: then the
 * drawer, the toolbar items and the annotation buttons are withheld.
 */
class LearningResourceRendererCustomizationManager(private val isInteractive: Boolean) : RendererCustomizationManager() {

    override fun shouldSnapOpen(): Boolean = false

    override fun getInjectableScripts(context: Context): Array<InjectableScript> = emptyArray()

    override fun setScreenOrientation(activity: AppCompatActivity) {}

    override fun removeMenuButtons(menu: Menu) {
        // Clearing removes every item in the menu; an interactive reader keeps them all.
        if (!isInteractive) menu.clear()
    }

    /** Back closes the resource and returns to the assignment. */
    override fun onBackButtonPress(fromActivity: Activity): Boolean = false

    /**
     * No item is handled here; false reports each selection as not consumed.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem, inActivity: Activity): Boolean = false

    override fun shouldSynchronize(): Boolean = false

    /**
     * Keeps the popup at least edgeBuffer from either edge. For example, with displayWidth 1000
     * and edgeBuffer 50, midX 20 becomes 50, midX 980 becomes 950, and midX 400 stays. When the
     * display is no wider than two buffers (width 80, buffer 50), coerceIn would be given an empty
     * range (50 to 30) and throw, so the popup is centred at 40 instead.
     */
    override fun calculateAnnotationPopupOffset(midX: Int, displayWidth: Int, edgeBuffer: Int): Int =
        if (displayWidth <= 2 * edgeBuffer) displayWidth / 2 else midX.coerceIn(edgeBuffer, displayWidth - edgeBuffer)

    override fun stopReaderWebServer(webServerPortNumber: Int) {
        ReaderWebServer.getInstance(webServerPortNumber).stopServer()
    }

    override fun isAvalon(): Boolean = true

    override fun disableDrawer(drawerLayout: DrawerLayout): Boolean {
        // False leaves the drawer as the reader set it, and true reports that it was locked here.
        if (isInteractive) return false
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        return true
    }

    override fun showToc(): Boolean = isInteractive

    /**
     * Ignores every argument: the highlights come from the launcher parameters' contents, which is
     * how the assignment's annotations appear in the resource.
     */
    override fun createAnnotationsDataMgr(
        book: Book,
        isTokenExpired: String?,
        enabled: Boolean,
        annotationClient: ReaderDataSyncClient?,
        userPersistenceDir: URI?
    ): AnnotationsDataMgr = AnnotationDataManager(AvalonCore.launcherParams().contents)

    /**
     * Unlike annotations, widget data uses the book, client and directory that the reader passes
     * in.
     */
    override fun createWidgetDataMgr(
        book: Book,
        widgetClient: ReaderDataSyncClient?,
        userPersistenceDir: URI?
    ): WidgetDataMgr? = DefaultWidgetDataMgr(book, widgetClient, userPersistenceDir)

    /**
     * Allows every spine change, whatever the index or navigation action.
     */
    override fun canSwitchSpineItems(currentSpineIndex: Int, navigationAction: NavigationAction): Boolean = true

    override fun setAnnotationPopupButtonsVisibility(buttons: AnnotationPopupButtons) {
        // Interactive readers keep every popup button visible.
        if (isInteractive) return
        listOf(
            buttons.yellowButton(), buttons.greenButton(), buttons.blueButton(), buttons.pinkButton(),
            buttons.notesButton(), buttons.placemarkButton()
        ).forEach { it.visibility = View.GONE }
        buttons.dividers().forEach { it.visibility = View.GONE }
    }

    /** A resource always opens at its start. */
    override fun createLastReadLocationMgr(
        lastLocationSyncClient: LastLocationSyncClient?,
        persistenceDir: URI?,
        bookId: String
    ): LastReadLocationMgr? = null

    override fun createBottomToolbar(view: RendererView): RendererViewBottomToolbar? = null

    /**
     * Only the fourth option follows isInteractive; the first three are always false.
     */
    override fun topLevelTocOptionsConfig(): TopLevelTocOptionsConfig = TopLevelTocOptionsConfig(false, false, false, isInteractive)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Stores the flag as 1 or 0. createFromParcel treats only 1 as interactive, so both sides
        // must use the same encoding.
        dest.writeInt(if (isInteractive) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LearningResourceRendererCustomizationManager> =
            object : Parcelable.Creator<LearningResourceRendererCustomizationManager> {
                override fun createFromParcel(parcel: Parcel): LearningResourceRendererCustomizationManager =
                    LearningResourceRendererCustomizationManager(parcel.readInt() == 1)

                override fun newArray(size: Int): Array<LearningResourceRendererCustomizationManager?> =
                    arrayOfNulls(size)
            }
    }
}
