package com.landeto.ePubReader.android.events

/** A search of the book finished; its results are in the search data manager. */
class SearchCompleteEvent
