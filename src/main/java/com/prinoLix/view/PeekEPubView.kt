/*
 * Extends the reader view with its own vertical touch handling. Touches feed a velocity tracker
 * and a fling detector, moves beyond the touch slop are shared with a nested-scrolling parent
 * before and after the WebView scrolls, and flings run on the inherited OverScroller. When the
 * content is clamped at a vertical edge, or the view is left shifted when the finger lifts,
 * dataSource is asked to load the current spine item at an offset. That offset is reduced by
 * contentHeight for the top edge, an upward overscroll or a negative position, and is left as it
 * is otherwise. overScrollBy records the vertical delta before the platform calls onOverScrolled,
 * which uses that delta to choose the direction.
 */
package com.prinoLix.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration

import com.prinoLix.events.WebViewTouchedEvent
import com.landeto.ePubReader.android.utils.BusProvider

import kotlin.math.abs

class PeekEPubView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : EPubView(context, attrs) {

    companion object {
        const val DEFAULT_FLAG2 = 0
    }

    /**
     * Runs when the detector reports a fling, which happens while it handles the finger-lift
     * event. The callback then releases the tracker, so the ACTION_UP branch afterwards finds no
     * tracker and uses a velocity of 0; only one of the two paths flings.
     */
    private val gestureDetector2 = GestureDetector(context, FlingGestureListener {
                xVelocity, yVelocity ->
            velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
            if(yVelocity!= 0F && delegate!= null) {
                val vel = velocityTracker!!.yVelocity
                // A negative tracker velocity means the finger moved up. That loads the item at
                // minus contentHeight; any other direction loads it at 0.
                if (vel< 0) {
                    var totalHeightOffset =  0
                    dataSource.loadSpineAtIndexPosition(
                        delegate!!.currentSpineItemIndex,
                        totalHeightOffset - delegate!!.contentHeight
                    )
                }
                else {
                    val totalHeightOffset = 0
                    dataSource.loadSpineAtIndexPosition(delegate!!.currentSpineItemIndex, totalHeightOffset)
                }
            }
            val y = velocityTracker!!.yVelocity
            if (abs(y) > minFlingVelocity) {
                // Vertical axis, non-touch scroll type
                nestedScrollHelper.startNestedScroll(View.SCROLL_AXIS_VERTICAL, 1)
                // The velocity is negated because a downward finger fling must lower scrollY; for
                // example, 2000 px/s down flings at -2000. Horizontal movement is pinned to 0, and
                // vertical movement is unbounded.
                mScroller.fling(
                    scrollX, scrollY, 0, -y.toInt(), 0, 0, Int.MIN_VALUE, Int.MAX_VALUE, 0, 0
                )
                postInvalidateOnAnimation()
            }
            nestedScrollHelper.h(1)
            velocityTracker?.recycle()
            // Cleared so that the next touch event obtains a fresh tracker.
            velocityTracker = null
    })

    /**
     * Reused for every nested-scroll dispatch; index 1 holds the vertical value.
     */
    private val nestedOffset = IntArray(2)
    private val nestedConsumed = IntArray(2)

    /**
     * Last handled touch Y in view coordinates, adjusted by how far a nested parent moved this
     * view.
     */
    private var lastTouchY = 0
    private var touchSlop = 0
    private var maxFlingVelocity = 0
    private var minFlingVelocity = 0
    /**
     * Obtained on the first touch event after being cleared and released by the fling callback.
     */
    private var velocityTracker: VelocityTracker? = null
    /**
     * Must be assigned before any edge or fling path runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataSource: DataSource
    /**
     * Last raw screen Y recorded by updateTouchY.
     */
    private var lastRawY = 0f

    /**
     * Keeps the base setup and also reads the platform fling velocities and touch slop, which are
     * in pixels scaled for the display.
     */
    override fun configureWebView() {
        super.configureWebView()
        val configuration = ViewConfiguration.get(context)
        minFlingVelocity = configuration.scaledMinimumFlingVelocity
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity
        touchSlop = configuration.scaledTouchSlop
    }
    /********* PRIVATE DEFINES **********/
    private fun updateTouchY(event: MotionEvent) {
        val decelerate: Boolean
        val touchY = y
        val rawY = event.rawY
        // Nothing to update while the raw position is unchanged
        decelerate = rawY == lastRawY
        if (decelerate) {
            return
        }
        val newTouchY = y
        lastRawY = rawY
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // Reassigned on every call, so it returns to false once scrolling leaves the edge.
        clamped = clampedY;
        if (clamped){
            // Content height differs from the parent's height
            if(this.measuredHeight != (parent as View).measuredHeight){
                if (scrollY == 0) {
                    // Uses the view's Y position; for example, y of -20 with contentHeight 1000
                    // gives 16 - 1000 = -984.
                    val totalHeightOffset = Math.abs(y + 4)
                    dataSource.loadSpineAtIndexPosition(
                        delegate!!.currentSpineItemIndex,
                        totalHeightOffset - delegate!!.contentHeight
                    )
                } else {
                    val totalHeightOffset = Math.abs(y -4)
                    dataSource.loadSpineAtIndexPosition(delegate!!.currentSpineItemIndex,totalHeightOffset)
                }
                return
            }

            // A zero delta loads nothing.
            if (overScrollYAmount < 0) {
                val totalHeightOffset = Math.abs(y + 4)
                dataSource.loadSpineAtIndexPosition(
                    delegate!!.currentSpineItemIndex,
                    totalHeightOffset - delegate!!.contentHeight
                )
            } else if (overScrollYAmount > 0) {
                val totalHeightOffset = Math.abs(y -4)
                dataSource.loadSpineAtIndexPosition(delegate!!.currentSpineItemIndex,totalHeightOffset)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Keeps super's result when a branch has already called it, so that super runs only once
        // per event; null lets the final line call it.
        var nestedScroll: Boolean? = null
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        val action = event.actionMasked

        if (action == MotionEvent.ACTION_UP) {
            // Posted on finger lift even when interaction is blocked, because this happens before
            // the block check.
            val serverPort = _COROUTINE.b.l(context).webServerPortNumber()
            BusProvider.post(WebViewTouchedEvent(event, serverPort))
        }

        val eventY = event.y.toInt()
        if (shouldBlockUserInteraction) {
            // A blocked view consumes the event without tracking, gesture detection or scrolling.
            return true
        }

        velocityTracker?.addMovement(event)
        // The detector may release the tracker here during finger lift, before the when block
        // runs.
        gestureDetector2.onTouchEvent(event)
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                nestedScroll = super.onTouchEvent(event)
                lastTouchY = eventY
                startNestedScroll(View.SCROLL_AXIS_VERTICAL)
                // Updates the scroller state first so that isFinished is current; any running
                // fling is then stopped and the touch takes over.
                mScroller?.computeScrollOffset()
                if (mScroller?.isFinished == false) {
                    mScroller?.abortAnimation()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Positive when the finger moves up; for example, from 500 to 470 gives 30.
                // lastTouchY is not updated for moves below the slop, so small moves add up: with
                // a slop of 8, two 5 px moves reach 10 and are handled.
                var deltaY: Int = lastTouchY - eventY
                // Only handle moves beyond the touch slop
                if (abs(deltaY) >= touchSlop) {
                    userInteraction = true
                    // Nested scroll
                    if (dispatchNestedPreScroll(
                            0, deltaY, nestedConsumed, nestedOffset
                        )
                    ) {
                        // The parent's share of the delta is removed, and the event and lastTouchY
                        // are shifted by how far the parent moved this view.
                        deltaY -= nestedConsumed[1]
                        lastTouchY = eventY - nestedOffset[1]
                        event.offsetLocation(0f, (-nestedOffset[1]).toFloat())
                    } else {
                        lastTouchY = eventY
                    }

                    // Call super to scroll
                    nestedScroll = super.onTouchEvent(event)
                    // ...., and nested scroll after super call
                    if (dispatchNestedScroll(
                            0, nestedOffset[1], 0, deltaY, nestedOffset
                        )
                    ) {
                        event.offsetLocation(0f, nestedOffset[1].toFloat())
                        lastTouchY -= nestedOffset[1]
                    }

                    if (clamped) {
                        // Depends on the view's Y position: above 0 loads at abs(y - 4), below 0
                        // subtracts contentHeight, and exactly 0 loads nothing.
                        if (y > 0) {
                            updateTouchY(event)
                            dataSource.loadSpineAtIndexPosition(delegate!!.currentSpineItemIndex, abs(y -4))
                        } else if (y < 0) {
                            updateTouchY(event)
                            dataSource.loadSpineAtIndexPosition(
                                delegate!!.currentSpineItemIndex, abs(y + 4) - delegate!!.contentHeight
                            )
                        }
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                nestedScroll = super.onTouchEvent(event)
                nestedScrollHelper.h(0)
            }
            MotionEvent.ACTION_UP -> {
                velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                // Falls back to 0 when there is no tracker, as happens after the fling callback
                // has run.
                val velocityY = velocityTracker?.yVelocity?.toInt() ?: 0
                if (abs(velocityY) > minFlingVelocity) { // If flung...
                    // Vertical axis, non-touch scroll type
                    nestedScrollHelper.startNestedScroll(View.SCROLL_AXIS_VERTICAL, 1)
                    mScroller.fling(
                        scrollX, scrollY, 0, -velocityY, 0, 0, Int.MIN_VALUE, Int.MAX_VALUE, 0, 0
                    )
                    postInvalidateOnAnimation()
                }
                val currentY = y
                // A view left shifted on lift loads at minus contentHeight when shifted up and at
                // 0 when shifted down; a Y of 0 loads nothing.
                if (currentY != 0F && delegate!= null) {
                    if (currentY < 0) {
                        val totalHeightOffset = 0
                        dataSource.loadSpineAtIndexPosition(
                            delegate!!.currentSpineItemIndex,
                            totalHeightOffset - delegate!!.contentHeight
                        )
                    } else {
                        val totalHeightOffset = 0
                        dataSource.loadSpineAtIndexPosition(delegate!!.currentSpineItemIndex, totalHeightOffset)
                    }
                }
            }
        }
        // Up and small move events reach super only here.
        return nestedScroll ?: super.onTouchEvent(event)
    }

    override fun overScrollBy(
        deltaX: Int,
        deltaY: Int,
        scrollX: Int,
        scrollY: Int,
        scrollRangeX: Int,
        scrollRangeY: Int,
        maxOverScrollX: Int,
        maxOverScrollY: Int,
        isTouchEvent: Boolean
    ): Boolean {
        // Must be stored before super, because super calls onOverScrolled, which reads this value
        // to choose the direction.
        overScrollYAmount = deltaY
        return super.overScrollBy(
            deltaX,
            deltaY,
            scrollX,
            scrollY,
            scrollRangeX,
            scrollRangeY,
            maxOverScrollX,
            maxOverScrollY,
            isTouchEvent
        )
    }

}
