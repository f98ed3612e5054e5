/*
 * Packs reader launch parameters into an Intent and rebuilds them in the started activity. The
 * customization manager, sync info and book are handed over through their holder objects. The
 * intent itself carries only presence flags for those three objects, plus the port number and
 * launch CFI, and for the SDK launcher also the uniqueness flag. The sender calls startRenderer or
 * startSdkLauncher first. The started activity then calls createFromIntent, which takes each
 * object from its holder only when its flag is true.
 */
package com.landeto.ePubReader.android.viewRenderer.viewController

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.landeto.ePubReader.android.dataprovider.SyncInfo
import com.landeto.ePubReader.android.dataprovider.SyncInfoHolder
import com.landeto.ePubReader.android.launcher.SdkLauncherActivity
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.BookHolder
import com.landeto.ePubReader.android.viewRenderer.customization.RendererCustomizationHolder
import com.landeto.ePubReader.android.viewRenderer.customization.RendererCustomizationManager

/**
 * This is convenience class for startRenderer using intent. Using this class to start
 * RendererActivity will set flag FLAG_ACTIVITY_NEW_TASK if
 * makeUniqueActivity is set to true.
 */
data class RendererViewParams(
    val customizationManager: RendererCustomizationManager?,
    val makeUniqueActivity: Boolean,
    val book: Book?,
    val portNumber: Int,
    val syncInfo: SyncInfo?,
    val launchCFI: String?
) {

    /**
     * Stores the three objects in their holders before building the intent, so they are in place
     * when the started activity reads them. No uniqueness extra is written here, so
     * createFromIntent on this intent yields makeUniqueActivity false.
     */
    fun startRenderer(context: Context) {
        RendererCustomizationHolder.store(customizationManager)
        SyncInfoHolder.store(syncInfo)
        BookHolder.store(book)
        val intent = Intent().apply {
            setClass(
                context,
                RendererActivity::class.java
            )
            putExtra(HAS_CUSTOMIZATION_MANAGER, customizationManager != null)
            putExtra(HAS_SYNC_INFO, syncInfo != null)
            putExtra(HAS_BOOK, book != null)
            putExtra(PORT_NUMBER_EXTRA, portNumber)
            putExtra(LAUNCH_CFI_EXTRA, launchCFI)

            if (makeUniqueActivity) {
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        context.startActivity(intent)

        // Runs only after startActivity returns, and only when both book and its newrelicData are
        // non-null.
        book?.newrelicData?.onNewRelicEndEvent()
    }

    fun startSdkLauncher(context: Context) {
        RendererCustomizationHolder.store(customizationManager)
        SyncInfoHolder.store(syncInfo)
        BookHolder.store(book)
        val intent = Intent().apply {
            setClass(
                context,
                SdkLauncherActivity::class.java
            )
            // The SDK launcher is always started with FLAG_ACTIVITY_NEW_TASK, whatever
            // makeUniqueActivity is; that value travels as an extra instead.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(HAS_CUSTOMIZATION_MANAGER, customizationManager != null)
            putExtra(HAS_SYNC_INFO, syncInfo != null)
            putExtra(HAS_BOOK, book != null)
            putExtra(IS_UNIQUE_ACTIVITY_EXTRA, makeUniqueActivity)
            putExtra(PORT_NUMBER_EXTRA, portNumber)
            putExtra(LAUNCH_CFI_EXTRA, launchCFI)
        }
        context.startActivity(intent)
    }


    companion object {
        private const val HAS_CUSTOMIZATION_MANAGER = "hasCustomizationManager"
        private const val HAS_SYNC_INFO = "hasSyncInfo"
        private const val HAS_BOOK = "hasBook"
        private const val PORT_NUMBER_EXTRA = "portNumberExtra"
        private const val LAUNCH_CFI_EXTRA = "launchCFIExtra"
        /**
         * Default for a missing port extra. Because createFromIntent rejects this value, a caller
         * that passes -1 as the port also gets the exception.
         */
        private const val NO_PORT_NUMBER = -1
        private const val IS_UNIQUE_ACTIVITY_EXTRA = "isUniqueActivityExtra"

        @JvmStatic
        fun createFromIntent(activity: AppCompatActivity): RendererViewParams {
            val rendererParams = RendererViewParams(
                customizationManager = if (activity.intent.getBooleanExtra(
                        HAS_CUSTOMIZATION_MANAGER,
                        false
                    )
                ) {
                    // Read from the holder only when the sender flagged it as present; otherwise
                    // the holder is not touched and the field is null.
                    RendererCustomizationHolder.retrieveAndClear()
                } else {
                    null
                },
                makeUniqueActivity = activity.intent.getBooleanExtra(
                    IS_UNIQUE_ACTIVITY_EXTRA,
                    false
                ),
                syncInfo = if (activity.intent.getBooleanExtra(HAS_SYNC_INFO, false)) {
                    SyncInfoHolder.retrieveAndClear()
                } else null,
                book = if (activity.intent.getBooleanExtra(HAS_BOOK, false)) {
                    BookHolder.retrieveAndClear()
                } else null,
                portNumber = activity.intent.getIntExtra(PORT_NUMBER_EXTRA, NO_PORT_NUMBER),
                launchCFI = activity.intent.getStringExtra(LAUNCH_CFI_EXTRA),
            )
            // Example: an intent without PORT_NUMBER_EXTRA makes getIntExtra return -1, so this
            // throws IllegalArgumentException. The holder retrievals above have already run by
            // then.
            if (rendererParams.portNumber == NO_PORT_NUMBER) {
                throw IllegalArgumentException("You must have set the port number")
            }
            return rendererParams
        }
    }
}
