package com.landeto.ePubReader.android.viewRenderer.widget

import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClient
import com.landeto.ePubReader.android.dataprovider.SyncInfo
import com.landeto.ePubReader.android.dataprovider.WidgetData
import com.landeto.ePubReader.android.dataprovider.WidgetDataHandler
import com.landeto.ePubReader.android.events.ResendWidgetDataEvent
import com.landeto.ePubReader.android.events.SaveWidgetDataEvent
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.ePubReader.android.viewRenderer.utils.JavaScriptCalls
import com.squareup.otto.Subscribe
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The state of a book's widgets for the pages it serves (those whose JavaScript executors it
 * holds). A page's widget saves its state (SaveWidgetDataEvent: the message's widgetId and data)
 * and asks for it again (ResendWidgetDataEvent), which is handed to the page's
 * widgetStateModule.resendWidgetData(widgetId, data). With a sync client, a persistence folder
 * and a user, the state is kept through WidgetDataHandler (on the device and synced); otherwise
 * only for as long as the manager lives.
 */
class DefaultWidgetDataMgr(
    private val book: Book,
    widgetClient: ReaderDataSyncClient?,
    persistenceDir: URI?
) : WidgetDataMgr() {

    private val scope = CoroutineScope(Dispatchers.IO)
    private val kept = ConcurrentHashMap<String, String>()

    private val handler: WidgetDataHandler? = run {
        val user = book.userContext
        val bookId = book.bookIdentifier
        if (widgetClient == null || persistenceDir == null || user == null || bookId.isNullOrEmpty()) null
        else WidgetDataHandler(SyncInfo.create(user.userId, null, user.serviceName), widgetClient, persistenceDir, bookId)
    }

    init {
        BusProvider.register(this)
    }

    @Subscribe
    fun onSaveWidgetData(event: SaveWidgetDataEvent) {
        if (!hasObserverForWindowId(event.windowId)) return
        val message = JSONObject(event.jsonMessage)
        val widgetId = message.optString(WIDGET_ID_KEY).ifEmpty { return }
        val data = message.opt(DATA_KEY)?.toString() ?: return
        if (handler == null) {
            kept[widgetId] = data
        } else {
            scope.launch { handler.setWidgetData(WidgetData(widgetId, event.windowId, data), book) }
        }
    }

    @Subscribe
    fun onResendWidgetData(event: ResendWidgetDataEvent) {
        if (!hasObserverForWindowId(event.windowId)) return
        val widgetId = JSONObject(event.jsonMessage).optString(WIDGET_ID_KEY).ifEmpty { return }
        if (handler == null) {
            kept[widgetId]?.let { send(widgetId, it, event.windowId) }
        } else {
            scope.launch { handler.getWidgetData(event.windowId, widgetId, book) { it?.data?.let { data -> send(widgetId, data, event.windowId) } } }
        }
    }

    private fun send(widgetId: String, data: String, windowId: String?) {
        executeJS(JavaScriptCalls.buildCall("widgetStateModule.resendWidgetData", widgetId, JSONTokener(data).nextValue()), windowId)
    }

    /** Stops listening to the pages' widgets. */
    fun destroy() {
        BusProvider.unregister(this)
        clearObservers()
    }

    companion object {
        private const val WIDGET_ID_KEY = "widgetId"
        private const val DATA_KEY = "data"
    }
}
