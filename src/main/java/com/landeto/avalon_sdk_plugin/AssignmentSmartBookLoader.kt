/*
 * Adapts SmartBookLoader to an assignment package stored locally. It supplies the chunk data
 * sources built from the publish directory and fills in the book's cover, search folder and
 * decryption. The base loader decides when createDataSources and initializeBook run. Both methods
 * read only the fields set once in the constructor.
 */
package com.landeto.avalon_sdk_plugin

import android.content.Context
import com.landeto.avalonSdk.bookLoader.SmartBookLoader
import com.landeto.avalonSdk.dataSrcImpl.AvalonDataSourceCollection
import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.models.spkgv6.SmartPackage
import com.landeto.avalonSdk.util.ContextProvider
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.server.decryption.GCMDecryption
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.io.File
import java.security.GeneralSecurityException

class AssignmentSmartBookLoader : SmartBookLoader {
    val publishDirectory: String?
    private val assetPathProvider: SmartPackage.AssetPathProvider
    val smartPackage: SmartPackage

    constructor(
        assignmentType: AVAssignmentType,
        publishDirectory: String?,
        assetPathProvider: SmartPackage.AssetPathProvider,
        smartPackage: SmartPackage,
        contextProvider: ContextProvider
    ) : super(assignmentType, contextProvider) {
        this.publishDirectory = publishDirectory
        this.assetPathProvider = assetPathProvider
        this.smartPackage = smartPackage
    }

    /**
     * create returns null only for a null package, and smartPackage is non-null here, so the cast
     * holds.
     */
    override fun createDataSources(context: Context): AvalonDataSourceCollection {
        return AssignmentDataSourceCollection.create(publishDirectory, assetPathProvider, smartPackage) as AvalonDataSourceCollection
    }

    override fun initializeBook(book: Book) {

        // Without a publish section, nothing on the book is changed.
        smartPackage.publish?.let { publish ->
            book.coverUrl = publish.coverImageURL
            book.searchDir = File("$publishDirectory/search")

            // Initialize decryption
            PublishKeyHandler.retrieveKeyInfo(publish.publishID)?.let { keyInfo ->
                book.decryption = try {
                    // This runs only when key info exists for the publish ID; otherwise
                    // book.decryption is left as it was. A GeneralSecurityException from the key
                    // or IV sets decryption to null after logging, so the book is set up without a
                    // decryptor.
                    GCMDecryption(keyInfo.key.data, keyInfo.iv.data)
                } catch (e: GeneralSecurityException) {
                    e.printStackTrace()
                    LogInstrumentation.e(TAG, "Error decrypting ${publish.publishID} ", e)
                    null
                }
            }
        }
    }

    companion object {
        private const val TAG = "AssignmentSmartBookLoad"
    }
}
