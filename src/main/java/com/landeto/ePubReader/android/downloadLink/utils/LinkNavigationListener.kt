package com.landeto.ePubReader.android.downloadLink.utils

/** Told where a link inside the book leads, to show it. */
fun interface LinkNavigationListener {
    /** Shows the location cfiRef (a NativeGlue CFI reference of the book). */
    fun onChangeLocation(cfiRef: Long)
}
