/*
 * A RelativeLayout that lets touches over the image's drawable area reach its children and
 * intercepts other gestures at ACTION_DOWN. The image view is captured in onViewAdded when the
 * imageFrame child is added, so until then every ACTION_DOWN is intercepted.
 */
package com.landeto.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.landeto.common.R
import kotlin.math.roundToInt

class ImageZoomLayout : RelativeLayout {
    var imageView: TouchImageView? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<View>(R.id.transparent_block)?.apply {
            requestFocus()
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (imageView?.drawableRect?.contains(event.x.roundToInt(), event.y.roundToInt()) == true) {
            return false
        }

        // Returning true only for ACTION_DOWN sends the whole gesture to this layout's
        // onTouchEvent instead of to its children.
        return event.action == MotionEvent.ACTION_DOWN
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (child.id == R.id.imageFrame) {
            imageView = child.findViewById<View>(R.id.imageView) as TouchImageView
        }
    }
}
