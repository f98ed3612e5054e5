/*
 * Bridges the reader's annotation sync engine to the host app over a method channel: the three
 * fetch methods ask the channel for annotations and convert each returned model into a
 * SyncableValue, while sendUpdates converts queued add, modify and remove operations into one
 * batch request body. Every public call first checks isOnline, then does its work inside
 * withContext(Dispatchers.Main), looks up the shared channel from EpubreaderPlugin there, and runs
 * the invocation itself in a nested Dispatchers.IO block. Outgoing data has its local field names
 * rewritten to the server's names by getJSON and transformJson. Incoming data is renamed back
 * through the Annotation model and AnnotationParser.
 */
package com.landeto.epubreader.sync

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.landeto.common.utils.MHEDateUtils
import com.landeto.common.utils.MHEDeviceUtils
import com.landeto.ePubReader.android.dataprovider.AnnotationParser
import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClient
import com.landeto.ePubReader.android.models.CFI
import com.landeto.ePubReader.android.models.gson.Annotation
import com.landeto.ePubReader.android.models.gson.AnnotationColor
import com.landeto.ePubReader.android.models.gson.AnnotationShape
import com.landeto.epubreader.EpubreaderPlugin
import com.landeto.epubreader.models.AnnotationModel
import com.landeto.epubreader.models.AnnotationsByBookModel
import com.landeto.epubreader.util.Resource
import com.landeto.sync.client.BatchSyncableResponse
import com.landeto.sync.client.HttpException
import com.landeto.sync.client.SyncClient
import com.landeto.sync.client.UpdateResponse
import com.landeto.sync.persistence.AddOperation
import com.landeto.sync.persistence.JSONSyncableData
import com.landeto.sync.persistence.ModifyOperation
import com.landeto.sync.persistence.RemoveOperation
import com.landeto.sync.persistence.StringSyncableData
import com.landeto.sync.persistence.SyncableOperation
import com.landeto.sync.persistence.SyncableValue
import debugstate.NetworkErrorStates
import io.flutter.plugin.common.MethodChannel
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * bookId and platformId are sent with every channel call, so one instance serves a single book.
 */
class AnnotationClient constructor(private val bookId: String,
                                   private val platformId: String?): SyncClient, ReaderDataSyncClient {

    /**
     * Fetches the annotations of one spine item, and each result is tagged with that secondaryId
     * as its spine id.
     */
    override suspend fun getSyncableValues(secondaryId: String): List<SyncableValue> {

        return withContext(Dispatchers.Main) {

            if (!isOnline()) {
                return@withContext emptyList()
            }

            // A failed invocation is logged and reported as an empty list, the same result as
            // being offline, so callers cannot tell the two apart.
            val annotationsResult: Resource<AnnotationsByBookModel>? = try {
                val channel = EpubreaderPlugin.channelReference?.get() as MethodChannel?
                withContext(Dispatchers.IO) {
                    val hashMap: HashMap<String, Any?> = hashMapOf(
                        "bookID" to bookId,
                        "platformID" to platformId,
                        "spineID" to secondaryId
                    )
                    AnnotationsByBookMethodResult(channel).invokeMethodWithArguments(
                        "fetch_epub_annotation_spine",
                        hashMap
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage, e)
                return@withContext emptyList()
            }

            // Conversion runs inside its own try, so one annotation that fails to convert discards
            // the whole list and yields an empty result.
            return@withContext try {
                annotationsResult?.data?.items?.map {
                    return@map toSyncableValue(it, secondaryId)
                } ?: return@withContext emptyList()
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage, e)
                emptyList()
            }
        }
    }

    /**
     * Fetches specific annotations by id; the results carry a null spine id because the request is
     * not tied to one spine item.
     */
    override suspend fun getSyncableValues(ids: List<String>): List<SyncableValue> {

        return withContext(Dispatchers.Main) {

            if (!isOnline()) {
                return@withContext emptyList()
            }

            val annotationsResult: Resource<AnnotationsByBookModel>? = try {
                val channel = EpubreaderPlugin.channelReference?.get() as MethodChannel?
                withContext(Dispatchers.IO) {
                    val hashMap: HashMap<String, Any?> = hashMapOf(
                        "bookID" to bookId,
                        "platformID" to platformId,
                        "ids" to ids
                    )
                    AnnotationsByBookMethodResult(channel).invokeMethodWithArguments(
                        "fetch_epub_annotation_book",
                        hashMap
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage, e)
                return@withContext emptyList()
            }

            return@withContext try {
                annotationsResult?.data?.items?.map {
                    return@map toSyncableValue(it, null)
                } ?: return@withContext emptyList()
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage, e)
                emptyList()
            }
        }
    }

    /**
     * Fetches one page of all annotations in the book. It returns null when offline, when the call
     * fails, when the result has no data or items, or when any item fails to convert.
     */
    override suspend fun getAllSyncableValues(
        pageSize: Int,
        page: Int
    ): BatchSyncableResponse? {

        return withContext(Dispatchers.Main) {

            if (!isOnline()) {
                return@withContext null
            }

            val annotationsResult: Resource<AnnotationsByBookModel>? = try {
                val channel = EpubreaderPlugin.channelReference?.get() as MethodChannel?
                val hashMap: HashMap<String, Any?> = hashMapOf(
                    "bookID" to bookId,
                    "platformID" to platformId,
                    "pageSize" to pageSize,
                    "page" to page
                )
                withContext(Dispatchers.IO) {
                    AnnotationsByBookMethodResult(channel).invokeMethodWithArguments(
                        "fetch_epub_annotation_book",
                        hashMap
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage, e)
                return@withContext null
            }

            return@withContext try {
                // The paging values (maxItems, maxPages, page, pageSize) come from the returned
                // data, not from the arguments, so they reflect what the other side actually sent.
                annotationsResult?.data?.run {
                    val bookModelSyncableValues = this.items?.map {
                        // Each item's spine id is taken from its own CFI, because a whole-book
                        // page mixes items from different spine items.
                        return@map toSyncableValue(it, CFI(it.cfi).spineId)
                    } ?: return@withContext null

                    return@run BatchSyncableResponse(maxItems, maxPages, this.page, this.pageSize, bookModelSyncableValues)
                } ?: return@withContext null
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage, e)
                return@withContext null
            }

        }
    }

    /**
     * Pushes all queued operations in a single patch call and reports the outcome as an
     * UpdateResponse.
     */
    override suspend fun sendUpdates(updates: List<SyncableOperation>): UpdateResponse =
        withContext(Dispatchers.Main) {
            if (!isOnline()) {
                // Offline is reported with the status 9998 and HttpException.offline rather than
                // an exception.
                return@withContext UpdateResponse(9998, HttpException.offline)
            }
            // The operations are converted before the try block, so an error while building their
            // JSON propagates out of sendUpdates instead of becoming a 400 response.
            val updatesMap = updates.map { toRequestOperation(it) }
            val requestBody = AnnotationBatchUpdateRequestBody(updatesMap)

            return@withContext try {
                val channel = EpubreaderPlugin.channelReference?.get() as MethodChannel?
                if (requestBody.ops.isNotEmpty()) {
                    withContext(Dispatchers.IO) {
                        val hashMap: HashMap<String, Any?> = hashMapOf(
                            "bookID" to bookId,
                            "platformID" to platformId,
                            "body" to Gson().toJson(requestBody)
                        )
                        AnnotationsMethodResult(channel).invokeMethodWithArguments(
                            "patch_epub_annotation",
                            hashMap
                        )
                    }
                }
                // The invocation's return value is not inspected; any call that completes without
                // throwing counts as 200, and a thrown exception is returned as 400 along with the
                // exception.
                UpdateResponse(200, null)
            } catch (e: Exception) {
                Log.e(TAG, e.localizedMessage, e)
                UpdateResponse(400, e)
            }
        }

    override fun isOnline(): Boolean {
        // With no application context available, the device is treated as offline; so it is with
        // the debug screen's Annotation-sync network-error switch on.
        return EpubreaderPlugin.appContext?.get()?.run {
            MHEDeviceUtils.isConnected(this) && !NetworkErrorStates(this).isAnnotationSyncErrorEnabled()
        } ?: false
    }

    /**
     * Both kinds of syncable data are parsed into a JsonObject, whether the JSON is held as a JSON
     * value or as a raw string, and then renamed to the server's field names.
     */
    private fun getJSON(operation: SyncableOperation): JsonObject {

        val data = when (val syncableData = operation.syncable.getDataCopy()) {
            is JSONSyncableData -> Gson().fromJson(
                syncableData.data.toString(),
                JsonObject::class.java
            )
            is StringSyncableData -> Gson().fromJson(syncableData.data, JsonObject::class.java)
        }
        return transformJson(data)
    }

    /**
     * Builds the local Annotation from a server model and stores it as JSON text. A creation or
     * modification date that is missing or fails to parse becomes the current time. Color and
     * shape are mapped only when present.
     */
    private fun toSyncableValue(model: AnnotationModel, spineId: String?): SyncableValue {

        val annotation = Annotation(
            id = model.resourceUUID,
            cfiStringRep = model.cfi,
            text = model.text,
            createdBy = model.createdBy,
            createdDate = MHEDateUtils.dateFromISO8601String(model.clientCreatedAt)
                ?: Date(),
            modifiedBy = model.modifiedBy,
            modifiedDate = MHEDateUtils.dateFromISO8601String(model.clientModifiedAt)
                ?: Date(),
            highlight = model.highlight,
            note = model.note,
            placemarkText = model.placemarkText,
            color = model.color?.let { AnnotationColor.fromClassName(it) },
            shape = model.shape?.let { AnnotationShape.fromClassName(it) }
        )

        // The modified date is parsed again here to serve as the syncable's timestamp. It uses the
        // same now-fallback, so a bad date makes the value look freshly modified.
        return SyncableValue(
            model.resourceUUID,
            spineId,
            StringSyncableData(AnnotationParser.toJson(annotation)),
            MHEDateUtils.dateFromISO8601String(model.clientModifiedAt) ?: Date()
        )
    }
    
    /**
     * Maps operation types to patch verbs. For example, a ModifyOperation with id "abc" becomes op
     * "replace", path "abc" and the renamed annotation JSON as its value. A remove carries only
     * the path.
     */
    private fun toRequestOperation(operation: SyncableOperation): RequestAnnotationOperation {

        return when (operation) {
            is AddOperation -> RequestAnnotationOperation(
                op = "add",
                value = getJSON(operation),
                path = operation.id
            )
            is ModifyOperation -> RequestAnnotationOperation(
                op = "replace",
                value = getJSON(operation),
                path = operation.id
            )
            is RemoveOperation -> RequestAnnotationOperation(
                op = "remove",
                value = null,
                path = operation.id
            )
        }
    }

    /**
     * Copies only the known annotation fields into a new object and drops any other key. It
     * renames id to resourceUUID, cfiStringRep to cfi, createdDate to clientCreatedAt and
     * modifiedDate to clientModifiedAt. For example, {"id":"a1","note":"n"} becomes
     * {"resourceUUID":"a1","note":"n"}. A key that is absent from the input is simply left out.
     */
    private fun transformJson(inputJson: JsonObject): JsonObject {

        val transformedJson = JsonObject()
        inputJson.get("id")?.let { id ->
            id.asString?.let {
                transformedJson.addProperty("resourceUUID", it)
            }
        }
        inputJson.get("cfiStringRep")?.let { cfi ->
            cfi.asString?.let {
                transformedJson.addProperty("cfi", it)
            }
        }
        inputJson.get("text")?.let { text ->
            text.asString?.let {
                transformedJson.addProperty("text", it)
            }
        }
        inputJson.get("createdBy")?.let { createdBy ->
            createdBy.asString?.let {
                transformedJson.addProperty("createdBy", it)
            }
        }
        inputJson.get("createdDate")?.let { createdDate ->
            createdDate.asString?.let {
                transformedJson.addProperty("clientCreatedAt", it)
            }
        }
        inputJson.get("modifiedBy")?.let { modifiedBy ->
            modifiedBy.asString?.let {
                transformedJson.addProperty("modifiedBy", it)
            }
        }
        inputJson.get("modifiedDate")?.let { modifiedDate ->
            modifiedDate.asString?.let {
                transformedJson.addProperty("clientModifiedAt", it)
            }
        }
        // highlight and detached are read as booleans. All the other fields are copied as strings.
        inputJson.get("highlight")?.let { highlight ->
            highlight.asBoolean.let {
                transformedJson.addProperty("highlight", it)
            }
        }
        inputJson.get("note")?.let { note ->
            note.asString?.let {
                transformedJson.addProperty("note", it)
            }
        }
        inputJson.get("placemarkText")?.let { placemarkText ->
            placemarkText.asString?.let {
                transformedJson.addProperty("placemarkText", it)
            }
        }
        inputJson.get("color")?.let { color ->
            color.asString?.let {
                transformedJson.addProperty("color", it)
            }
        }
        inputJson.get("shape")?.let { shape ->
            shape.asString?.let {
                transformedJson.addProperty("shape", it)
            }
        }
        inputJson.get("detached")?.let { detached ->
            detached.asBoolean.let {
                transformedJson.addProperty("detached", it)
            }
        }
        return transformedJson
    }

    /**
     * Serialized by Gson as {"ops":[...]} and passed as the "body" string argument of the patch
     * call.
     */
    data class AnnotationBatchUpdateRequestBody(
        val ops: List<RequestAnnotationOperation>
    )

    /**
     * One patch entry: op is "add", "replace" or "remove", path holds the annotation id, and value
     * holds the renamed annotation JSON or null.
     */
    data class RequestAnnotationOperation(
        val op: String,
        val value: Any? = null,
        val path: String? = null
    )

    companion object {
        /**
         * Log tag used for every error logged in this class.
         */
        private const val TAG = "AnnotationClient"
    }
}
