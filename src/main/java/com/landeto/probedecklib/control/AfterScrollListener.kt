package com.landeto.probedecklib.control

/**
 * Told by a card which ways its deck may swipe once the card's content has scrolled:
 * setSwipeAllowed with the two directions, resetSwipe to allow neither.
 */
interface AfterScrollListener {
    fun setSwipeAllowed(prev: Boolean, next: Boolean)

    fun resetSwipe()
}
