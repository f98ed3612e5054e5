package com.landeto.ePubReader.android.events

import android.app.Activity

/** A reader screen was shown, in the given activity. */
class ScreenViewEvent(val screenName: ScreenName, val activity: Activity?)
