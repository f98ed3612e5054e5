package com.landeto.ePubReader.android.nativeGlue

/** Thrown by SafeNative when a location has no linear spine item before or after it. */
class AdjacentCfiNotFound(message: String) : Exception(message)
