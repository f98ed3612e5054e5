package com.landeto.ePubReader.android.models

import java.io.Serializable

/** A search hit a location points at: the term searched and the index of the hit in its page. */
class SearchItem(val term: String, val searchResultIdx: Int) : Serializable
