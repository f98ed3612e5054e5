package com.landeto.ePubReader.android.nativeGlue

/** Thrown by SafeNative when a CFI names no spine item. */
class SpineIndexNotFoundException(message: String) : Exception(message)
