package com.prinoLix.events

import android.view.MotionEvent

/** A book page was touched (the gesture ended); serverPort is the port the page is served from. */
class WebViewTouchedEvent(val motionEvent: MotionEvent, val serverPort: Int)
