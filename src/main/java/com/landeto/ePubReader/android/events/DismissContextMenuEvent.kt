package com.landeto.ePubReader.android.events

/** The page script asks to close the annotation menu. */
class DismissContextMenuEvent
