package com.prinoLix.view

/** Told about gestures on an EPubView. */
interface ViewListener {
    /** The user scrolled, tapped or flung, so pending actions (such as menus) should be cancelled. */
    fun onCancelAction()
}
