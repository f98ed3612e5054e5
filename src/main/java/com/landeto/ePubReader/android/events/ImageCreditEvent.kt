package com.landeto.ePubReader.android.events

/** An image in a page was tapped: its source path and its credit line, if any. */
class ImageCreditEvent {
    @JvmField
    var src: String? = null

    @JvmField
    var credit: String? = null
}
