/*
 * Loads an assignment's smart book through the SmartBookLoader hooks. Data sources come from the
 * filename, the asset path provider and the smart package. The package's publish record supplies
 * the book's cover and, when key info is present, its GCM decryption. Chunks are fetched with an
 * AssignmentChunkDownloader built over the given data sources and client.
 */
package com.landeto.readerShellApp.avalon

import chunks.toLicenseFetchInfo
import android.content.Context
import android.util.Log
import com.landeto.ePubReader.android.server.decryption.GCMDecryption
import com.landeto.avalonSdk.bookLoader.SmartBookLoader
import com.landeto.avalonSdk.bookLoader.ChunkDownloader
import com.landeto.avalonSdk.dataSrcImpl.AvalonDataSourceCollection
import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.models.spkgv6.SmartPackage
import com.landeto.ePubReader.android.models.Book
import com.landeto.readerShellApp.avalon.download.BookChunksDownloadStep
import com.landeto.readerShellApp.avalon.util.ReadAnywhereContextProvider
import com.landeto.readerShellApp.rest.models.publish.LatestPublish
import java.security.GeneralSecurityException

class AssignmentSmartBookLoader(
    assignmentType: AVAssignmentType,
    val filename: String,
    private val assetPathProvider: SmartPackage.AssetPathProvider,
    val smartPackage: SmartPackage
) : SmartBookLoader(
    assignmentType,
    ReadAnywhereContextProvider()
) {
    override fun createDataSources(context: Context): AvalonDataSourceCollection {
        filename.let {
            // Builds the collection from the filename, asset path provider and package, then casts
            // it. If the result is not an AvalonDataSourceCollection, the cast throws
            // ClassCastException.
            return AssignmentDataSourceCollection.create(
                it,
                assetPathProvider,
                smartPackage
            ) as AvalonDataSourceCollection
        }
    }
    override fun initializeBook(book: Book) {
        // A package with no publish leaves the book untouched, so it gets neither a cover URL nor
        // a decryption.
        smartPackage.publish?.let { publish ->
            book.coverUrl = publish.coverImageURL
            // The LatestPublish is built here only to read its keyInfo. When keyInfo is null,
            // book.decryption is not assigned at all.
            LatestPublish(
                publish.publishID,
                publish.chunks.toLicenseFetchInfo(),
                publish.searchMetadataURL,
                publish.coverImageURL,
                null,
                publish.resourceType
            ).keyInfo?.let { keyInfo ->
                book.decryption = try {
                    // The key and IV bytes build the decryptor. If construction throws
                    // GeneralSecurityException, the error is logged and decryption is set to null,
                    // so loading goes on without failing.
                    GCMDecryption(keyInfo.key.data, keyInfo.iv.data)
                } catch (e: GeneralSecurityException) {
                    e.printStackTrace()
                    Log.e(BookChunksDownloadStep.TAG, "Error downloading ", e)
                    null
                }
            }
        }
    }

    override fun createChunkDownloader(dataSourceCollection: AvalonDataSourceCollection, client: ChunkDownloader.Client): ChunkDownloader {
        return AssignmentChunkDownloader(dataSourceCollection, client)
    }
}
