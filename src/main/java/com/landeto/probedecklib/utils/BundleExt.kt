package com.landeto.probedecklib.utils

import android.os.Bundle
import androidx.core.os.BundleCompat
import java.io.Serializable

// getSerializableCompat, joined here from the R8-merged
// com/google/android/gms/internal/measurement/MiscUtils.kt (left out of the build), where the flash
// card fragments called it as com.google.android.gms.internal.measurement.I1.l.

/** The serializable stored under key when it is of clazz; null when missing or of another class. */
fun getSerializableCompat(bundle: Bundle, key: String?, clazz: Class<*>): Serializable? {
    @Suppress("UNCHECKED_CAST")
    return BundleCompat.getSerializable(bundle, key, clazz as Class<Serializable>)
}
