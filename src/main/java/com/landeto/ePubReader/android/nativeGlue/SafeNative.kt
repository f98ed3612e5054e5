package com.landeto.ePubReader.android.nativeGlue

/**
 * NativeGlue calls that report a missing result by throwing (or by null) rather than by a
 * sentinel value.
 */
object SafeNative {

    @JvmStatic
    @Throws(SpineIndexNotFoundException::class)
    fun getSpineFromCfi(cfiRef: Long): Int {
        val index = NativeGlue.getSpineFromCfi(cfiRef)
        if (index < 0) throw SpineIndexNotFoundException("No spine index for CFI ${NativeGlue.getStringRepCFI(cfiRef)}")
        return index
    }
}
