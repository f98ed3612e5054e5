package com.landeto.probedecklib.model.probe

/**
 * Text that may hold blanks. The marker is the token that stands for a blank in the text; with
 * replaceWithUnderline the card draws it as an underline.
 */
interface Blankable {
    val blankMarker: BlankMarker

    class BlankMarker(val marker: String, val replaceWithUnderline: Boolean) {
        fun isIn(text: String?): Boolean = text?.contains(marker) == true
    }
}
