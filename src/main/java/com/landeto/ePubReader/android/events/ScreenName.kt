package com.landeto.ePubReader.android.events

/** The reader's screens, as analytics names them. */
enum class ScreenName {
    SEARCH,
    HIGHLIGHTS_LIST,
    NOTES_LIST,
    PLACEMARKS,
    ADD_NOTE,
    EDIT_NOTE
}
