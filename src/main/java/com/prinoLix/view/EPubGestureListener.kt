/*
 * Cancels pending actions on every listener of the view whenever the gesture detector reports a
 * scroll, a single tap-up or a fling. The event's result is then left to the default listener,
 * which reports it as not consumed.
 */
package com.prinoLix.view

import android.view.GestureDetector
import android.view.MotionEvent

class EPubGestureListener(private val epubView: EPubView) : GestureDetector.SimpleOnGestureListener() {
    private fun cancelActions() {
        for (listenerView in epubView.listeners) {
            listenerView.onCancelAction()
        }
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        cancelActions()
        return super.onScroll(e1, e2, distanceX, distanceY)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        cancelActions()
        return super.onSingleTapUp(e)
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        cancelActions()
        return super.onFling(e1, e2, velocityX, velocityY)
    }
}
