package com.landeto.ePubReader.android.viewRenderer.utils

import android.content.Context
import com.landeto.ePubReader.android.annotations.dataMgr.AnnotationsDataMgr
import com.landeto.ePubReader.android.annotations.dataMgr.DefaultAnnotationsDataMgr
import com.landeto.ePubReader.android.viewRenderer.widget.DefaultWidgetDataMgr
import com.landeto.ePubReader.android.viewRenderer.widget.WidgetDataMgr

/**
 * The data managers of one reader page (its annotations and, where the host keeps them, its
 * widgets' state), registered together with the page's JavaScript executor so their updates reach
 * the page.
 */
class DataMgrWrapper(val annotationsDataMgr: AnnotationsDataMgr, val widgetDataMgr: WidgetDataMgr?) {

    /** Sends both managers' scripts for windowId to executor. */
    fun addJsExecutor(windowId: String?, executor: JsExecutor2) {
        annotationsDataMgr.addJsExecutor(windowId, executor)
        widgetDataMgr?.addJsExecutor(windowId, executor)
    }

    /** Stops sending the managers' scripts to executor. */
    fun removeJsExecutor(executor: JsExecutor2) {
        annotationsDataMgr.removeJsExecutor(executor)
        widgetDataMgr?.removeJsExecutor(executor)
    }

    /** The page that made these managers is gone: they stop listening and drop their executors. */
    fun destroy(context: Context?) {
        (annotationsDataMgr as? DefaultAnnotationsDataMgr)?.destroy() ?: annotationsDataMgr.clearObservers()
        (widgetDataMgr as? DefaultWidgetDataMgr)?.destroy() ?: widgetDataMgr?.clearObservers()
    }
}
