package com.landeto.ePubReader.android.models

import java.io.Serializable

/**
 * A search hit a location points at: the term searched, the index of the hit in its page, and the
 * CFI ref of the page the hit is on (0 when not known).
 */
class SearchItem @JvmOverloads constructor(val term: String, val searchResultIdx: Int, val cfiRef: Long = 0L) : Serializable
