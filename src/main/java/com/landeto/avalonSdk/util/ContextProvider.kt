/*
 * A Context source that is Parcelable, so it can travel in Intents.
 */
package com.landeto.avalonSdk.util

import android.content.Context
import android.os.Parcelable

interface ContextProvider : Parcelable {
    val context: Context
}
