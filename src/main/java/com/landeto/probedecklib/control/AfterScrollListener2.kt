package com.landeto.probedecklib.control

/**
 * Told by an AfterScrollView where its content stands after each scroll: canAfterScroll with
 * whether it is at its start and at its end when it can scroll, canNotAfterScroll when the content
 * fits and cannot scroll.
 */
interface AfterScrollListener2 {
    fun canAfterScroll(scrollBack: Boolean, scrollForward: Boolean)

    fun canNotAfterScroll()
}
