/*
 * Bundles the book, the customization manager and the optional sync provider and sync info that
 * RendererViewModelFactory passes into each RendererViewModel it builds.
 */
package com.landeto.ePubReader.android.viewRenderer.viewController

import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClientsProvider
import com.landeto.ePubReader.android.dataprovider.SyncInfo
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.viewRenderer.customization.RendererCustomizationManager

data class RendererInitData(val book: Book, val customizationManager: RendererCustomizationManager,
                            val syncClientsProvider: ReaderDataSyncClientsProvider?,
                            val syncInfo: SyncInfo?)
