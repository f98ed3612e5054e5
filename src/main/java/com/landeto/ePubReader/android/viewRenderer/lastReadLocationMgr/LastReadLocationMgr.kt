package com.landeto.ePubReader.android.viewRenderer.lastReadLocationMgr

import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.io.File
import java.io.IOException

/**
 * Keeps where the learner left off in a book (a CFI string), so the reader can offer it when the
 * book opens again. This one keeps it on the device, in storeFile (null keeps nothing); hosts that
 * keep it elsewhere extend it (RendererCustomizationManager.createLastReadLocationMgr).
 */
open class LastReadLocationMgr(private val storeFile: File?) {

    /** The location kept last, or null when there is none. */
    open fun lastReadLocation(): String? {
        val file = storeFile ?: return null
        return try {
            if (file.isFile) file.readText().trim().takeIf { it.isNotEmpty() } else null
        } catch (e: IOException) {
            LogInstrumentation.e(TAG, "Could not read the last read location", e)
            null
        }
    }

    /** Keeps cfiString as the location the learner is at now. */
    open fun saveLastReadLocation(cfiString: String) {
        val file = storeFile ?: return
        try {
            file.parentFile?.mkdirs()
            file.writeText(cfiString)
        } catch (e: IOException) {
            LogInstrumentation.e(TAG, "Could not keep the last read location", e)
        }
    }

    companion object {
        private const val TAG = "LastReadLocationMgr"
    }
}
