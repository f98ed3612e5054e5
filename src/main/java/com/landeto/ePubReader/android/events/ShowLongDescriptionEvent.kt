package com.landeto.ePubReader.android.events

import com.landeto.ePubReader.android.models.LongDescriptionItem

/** A page asks to show a figure's long description. */
class ShowLongDescriptionEvent(val longDescriptionItem: LongDescriptionItem)
