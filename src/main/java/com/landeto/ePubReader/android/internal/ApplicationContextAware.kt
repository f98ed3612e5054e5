package com.landeto.ePubReader.android.internal

import android.content.Context

/**
 * Single-method interface, so callers can pass a Kotlin or Java lambda.
 */
fun interface ApplicationContextAware {
    /**
     * Function that returns Application Context.
     */
    fun applicationContext(): Context?
}
