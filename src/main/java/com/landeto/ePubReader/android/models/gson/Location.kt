package com.landeto.ePubReader.android.models.gson

/** A rectangle in page or screen coordinates, as the page script reports a selection's bounds. */
class Location {
    var top: Double = 0.0
    var bottom: Double = 0.0
    var left: Double = 0.0
    var right: Double = 0.0
}
