package com.landeto.ePubReader.android.pageSpread.models

/** The size a fixed-layout page is designed for, in CSS pixels (from its viewport meta tag). */
class PageSpreadViewPort(val width: Int, val height: Int)
