package com.landeto.ePubReader.android.models

/**
 * A popup position along one axis: the coordinate, the Gravity it is measured with, and an
 * offset (where the arrow sits, or how far the popup would overflow).
 */
class CoordLocate(val coord: Int, val gravity: Int, val offset: Int)
