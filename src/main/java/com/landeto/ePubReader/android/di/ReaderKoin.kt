package com.landeto.ePubReader.android.di

import android.content.Context
import com.landeto.ePubReader.android.viewRenderer.utils.TTSMgr

/**
 * Sets up the reader's process-wide services before a reader screen starts (SdkLauncherActivity).
 * The reader looks its services up directly (no dependency-injection container is used), so
 * setting up means creating them: the text-to-speech manager binds its service asynchronously,
 * and created here it is bound by the time the learner asks for reading aloud.
 */
object ReaderKoin {

    @Volatile
    private var initialized = false

    /** Sets the services up once per process; later calls do nothing. */
    fun init(context: Context) {
        if (initialized) return
        synchronized(this) {
            if (initialized) return
            TTSMgr.getInstance(context.applicationContext)
            initialized = true
        }
    }
}
