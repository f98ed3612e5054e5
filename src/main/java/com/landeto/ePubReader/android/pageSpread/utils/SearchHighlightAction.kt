package com.landeto.ePubReader.android.pageSpread.utils

/** Re-applies search-term highlighting to one page of a spread. */
interface SearchHighlightAction {
    fun perform()
}
