package com.landeto.ePubReader.android.viewRenderer.utils

import com.landeto.ePubReader.android.models.SeekBarEntry
import com.landeto.ePubReader.android.utils.UIThreadEvtPoster
import java.util.Stack

/** The places the reader left, newest on top, for the seek bar's back button. */
class SeekbarHistoryMgr : UIThreadEvtPoster() {
    val history: Stack<SeekBarEntry> = Stack()
}
