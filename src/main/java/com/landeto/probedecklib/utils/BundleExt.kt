package com.landeto.probedecklib.utils

import android.os.Bundle
import androidx.core.os.BundleCompat
import java.io.Serializable

// getSerializableCompat: how the flash card fragments read their serializable arguments.

/** The serializable stored under key when it is of clazz; null when missing or of another class. */
fun getSerializableCompat(bundle: Bundle, key: String?, clazz: Class<*>): Serializable? {
    @Suppress("UNCHECKED_CAST")
    return BundleCompat.getSerializable(bundle, key, clazz as Class<Serializable>)
}
