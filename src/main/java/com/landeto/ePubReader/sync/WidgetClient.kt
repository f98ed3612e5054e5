/*
 * Bridges reader widget sync to the Flutter side over a method channel, as a sync client that
 * reads and writes only single widgets. Reads go through getSyncableValues(ids), which checks
 * connectivity and then fetches every id at once through getWidgetData. Each reply is parsed into
 * a SyncableValue. Writes go through sendUpdates, which pushes one operation's payload text
 * through setWidgetData. Both paths share the bookId and platformId given to the constructor and
 * the channel held by EpubreaderPlugin.
 */
package com.landeto.epubreader.sync

import android.util.Log
import com.landeto.common.utils.MHEDateUtils
import com.landeto.common.utils.MHEDeviceUtils
import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClient
import com.landeto.epubreader.EpubreaderPlugin
import com.landeto.epubreader.util.MethodCallResult
import com.landeto.epubreader.util.Resource
import com.landeto.epubreader.util.toOffsetDateTime
import com.landeto.sync.client.BatchSyncableResponse
import com.landeto.sync.client.HttpException
import com.landeto.sync.client.SyncClient
import com.landeto.sync.client.UpdateResponse
import com.landeto.sync.persistence.JSONSyncableData
import com.landeto.sync.persistence.StringSyncableData
import com.landeto.sync.persistence.SyncableOperation
import com.landeto.sync.persistence.SyncableValue
import com.newrelic.agent.android.instrumentation.Instrumented
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * bookId and platformId are added to every channel call this class makes.
 */
@Instrumented
class WidgetClient(private val bookId: String, private val platformId: String?) : SyncClient,
    ReaderDataSyncClient {
    override suspend fun getSyncableValues(secondaryId: String): List<SyncableValue> {
        return emptyList()
    }

    override suspend fun getSyncableValues(ids: List<String>): List<SyncableValue> {
        return withContext(Dispatchers.Main) {
            // When offline, no channel calls are made and the result is an empty list.
            if (!isOnline()) return@withContext emptyList()

            var values: List<SyncableValue?>? = null

            try {
                // One async fetch is started per id, and awaitAll keeps the order of ids. For
                // example, ids [a, b, c] where b fails give [A, C] after filtering.
                val deferredList = ids.map {
                    async(Dispatchers.IO) {
                        try {
                            getWidgetData(it)
                        } catch (e: Exception) { // Error occurred getting one widget.
                            Log.e("WidgetClient", e.localizedMessage, e)
                            null
                        }
                    }
                }

               // Each fetch handles its own exception and yields null, so one failure drops only
               // that widget.
               values = deferredList.awaitAll()


            } catch (e: Exception) { // Error occurred getting widgets.
                Log.e("WidgetClient", e.localizedMessage, e)
            }
            // values stays null only if awaitAll itself threw, which turns into an empty list.
            return@withContext values?.filterNotNull() ?: emptyList()
        }
    }

    override suspend fun getAllSyncableValues(pageSize: Int, page: Int): BatchSyncableResponse? {
        return null
    }

   /**
    * Without an application context this reports offline. Otherwise MHEDeviceUtils decides from
    * that context.
    */
   override fun isOnline(): Boolean {
            EpubreaderPlugin.appContext?.get()?.let {
                return MHEDeviceUtils.isConnected(it)
            }
        return false
    }


    override suspend fun sendUpdates(updates: List<SyncableOperation>): UpdateResponse {

        return withContext(Dispatchers.Main) {
            return@withContext if (!isOnline()) {
                // Offline updates are rejected with HttpException.offline before any channel call.
                UpdateResponse(9998, HttpException.offline)
            } else {
                // Only the first operation is sent. An empty list makes first() throw
                // NoSuchElementException, which is outside the try below.
                val operation = updates.first()
                try {
                    val stored = withContext(Dispatchers.IO) {
                        // The operation id is passed both as the widget id and as the instance id.
                        setWidgetData(
                            operation.id,
                            operation.getJSON(),
                            operation.id
                        )
                    }

                    // A false result from setWidgetData becomes a 400 response carrying an
                    // HttpException.
                    if (stored) UpdateResponse(200, null) else UpdateResponse(400, HttpException(400, "post_epub_widget failed"))

                } catch (e: Exception) {
                    // Any exception thrown while posting is also reported as 400, carrying that
                    // exception.
                    UpdateResponse(400, e)
                }
            }

        }
    }

    /**
     * Turns the syncable's data copy into the text that is posted. JSON data is serialised with
     * toString, and string data is passed unchanged.
     */
    fun SyncableOperation.getJSON(): String{
        val json = when(val data = syncable.getDataCopy())
        {
            is JSONSyncableData -> data.data.toString()
            is StringSyncableData -> data.data
        }

        return json
    }

    suspend fun getWidgetData(widgetId: String): SyncableValue? {

        // platformId may be null and is then sent as a null value.
        val params = hashMapOf(
            "bookId" to bookId,
            "widgetId" to widgetId,
            "platformId" to platformId
        )

        //Execute MethodChannel (within for NR)
        val methodChannel = EpubreaderPlugin.channelReference?.get()
        // WidgetMethodResult turns the reply into a WidgetModel, or into an error for a missing or
        // non-string field.
        val resource =
            WidgetMethodResult(methodChannel).invokeMethodWithArguments("fetch_epub_widget", params)

        //Process Response
        return when (resource) {
            is Resource.Success -> {
                // A success whose data is null skips the let and yields null. If clientModifiedAt
                // cannot be parsed, the current time is used instead.
                resource.data?.let {
                    return SyncableValue(
                        it.id,
                        null,
                        StringSyncableData(it.data),
                        MHEDateUtils.dateFromISO8601String(it.clientModifiedAt)
                            ?: Date()
                    )
                }
            }
            is Resource.Error -> null
        }
    }

    /**
     * Sends one widget value stamped with the current time as clientModifiedAt. Returns true when
     * Dart answers with success (it answers true, not a widget), false for an error or no answer.
     */
    suspend fun setWidgetData(widgetId: String, data: String, instanceId: String): Boolean {

        // clientModifiedAt is stamped here at call time as an offset date-time string, not taken
        // from the operation.
        val params = hashMapOf(
            "bookId" to bookId,
            "widgetId" to widgetId,
            "platformId" to platformId,
            "data" to data,
            "clientModifiedAt" to Date().toOffsetDateTime().toString(),
            "instanceId" to instanceId,

            )

        //Execute MethodChannel (within for NR)
        val methodChannel = EpubreaderPlugin.channelReference?.get()

        // The parser here wraps any reply as success, including null. So the result is false only
        // when MethodCallResult itself yields Resource.Error.
        return object : MethodCallResult<Any?>(methodChannel) {
            override fun parseResult(result: Any?, method: String): Resource<Any?> = Resource.success(result)
        }.invokeMethodWithArguments("post_epub_widget", params) is Resource.Success
    }
}
