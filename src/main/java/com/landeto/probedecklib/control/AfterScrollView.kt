package com.landeto.probedecklib.control

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A vertical ScrollView that keeps whether its content is scrolled to the start (top) and to the
 * end (bottom), and tells its AfterScrollListener2 after every scroll, so a card lets its deck
 * swipe back only at the top and forward only at the bottom.
 */
class AfterScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    /** Whether the content is at its top (or cannot scroll). */
    @JvmField
    var scrolledToStart: Boolean = true

    /** Whether the content is at its bottom (or cannot scroll). */
    @JvmField
    var scrolledToEnd: Boolean = true

    val scrolledToTop: Boolean
        get() = scrolledToStart

    val scrolledToBottom: Boolean
        get() = scrolledToEnd

    private var afterScrollListener: AfterScrollListener2? = null

    fun setOnAfterScrollListener(listener: AfterScrollListener2?) {
        afterScrollListener = listener
    }

    /** Whether the content is taller than the view, in either direction. */
    fun canScroll(): Boolean = canScrollVertically(-1) || canScrollVertically(1)

    fun isScrollable(): Boolean = canScroll()

    /** Reads the scroll position now and tells the listener. */
    fun notifyScrollState() {
        updateScrollState()
        val listener = afterScrollListener ?: return
        if (canScroll()) {
            listener.canAfterScroll(scrolledToStart, scrolledToEnd)
        } else {
            listener.canNotAfterScroll()
        }
    }

    /** Tells the listener once the content has been laid out (the next frame). */
    fun refreshScrollState() {
        post { notifyScrollState() }
    }

    /** Back to the top, and the listener told. */
    fun resetScroll() {
        scrollTo(0, 0)
        notifyScrollState()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        notifyScrollState()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateScrollState()
    }

    /** Reads the scroll position now, without telling the listener. */
    fun updateScrollState() {
        scrolledToStart = !canScrollVertically(-1)
        scrolledToEnd = !canScrollVertically(1)
    }
}
