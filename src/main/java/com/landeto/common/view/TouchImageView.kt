package com.landeto.common.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * An image view that can be zoomed with a pinch or a double tap and panned while zoomed.
 *
 * The image is first fitted to the view as the requested scale type says (FIT_CENTER unless
 * another is set); currentZoom is the zoom over that fitted size, from 1 (fitted) to MAX_ZOOM.
 */
class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Told whenever the image moves or its zoom changes.
     */
    interface OnTouchImageViewListener {
        fun onMove()
    }

    /**
     * False while ImageView's constructor runs (it may set the image or scale type from XML
     * before this class's fields exist). An image set then is fitted when init runs; a scale type
     * from XML is not kept (FIT_CENTER applies until setScaleType is called).
     */
    private var ready = false
    private var requestedScaleType: ScaleType = ScaleType.FIT_CENTER
    private val baseMatrix = Matrix()
    private val zoomMatrix = Matrix()
    private val drawMatrix = Matrix()
    private var listener: OnTouchImageViewListener? = null
    private var pendingZoom: Float? = null

    /**
     * The zoom over the fitted image: 1 when fitted.
     */
    var currentZoom: Float = MIN_ZOOM
        private set

    /**
     * Where the image is drawn in this view's coordinates, or null when there is no image.
     */
    val drawableRect: Rect?
        get() {
            val drawable = drawable ?: return null
            val bounds = RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
            imageMatrix.mapRect(bounds)
            return Rect(bounds.left.roundToInt(), bounds.top.roundToInt(), bounds.right.roundToInt(), bounds.bottom.roundToInt())
        }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Toggles between the fitted image and DOUBLE_TAP_ZOOM around the tapped point.
            val target = if (currentZoom > MIN_ZOOM) MIN_ZOOM else DOUBLE_TAP_ZOOM
            zoomBy(target / currentZoom, e.x, e.y)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (currentZoom <= MIN_ZOOM) {
                return false
            }
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }
    })

    init {
        super.setScaleType(ScaleType.MATRIX)
        ready = true
        resetToFit()
    }

    /**
     * Keeps the requested type as the way the image is fitted; the view itself always draws
     * through its own matrix.
     */
    override fun setScaleType(scaleType: ScaleType?) {
        if (!ready) {
            super.setScaleType(ScaleType.MATRIX)
            return
        }
        if (scaleType == null || scaleType == ScaleType.MATRIX) {
            super.setScaleType(ScaleType.MATRIX)
            return
        }
        requestedScaleType = scaleType
        super.setScaleType(ScaleType.MATRIX)
        resetToFit()
    }

    override fun getScaleType(): ScaleType = requestedScaleType

    fun setOnTouchImageViewListener(listener: OnTouchImageViewListener?) {
        this.listener = listener
    }

    /**
     * Zooms to the given factor over the fitted image, about the view's center. Before the view
     * is laid out, the zoom is applied once it is.
     */
    fun setZoom(zoom: Float) {
        if (width == 0 || height == 0 || drawable == null) {
            pendingZoom = zoom
            return
        }
        resetToFit()
        zoomBy(zoom / currentZoom, width / 2f, height / 2f)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (ready) {
            resetToFit()
            pendingZoom?.let {
                pendingZoom = null
                setZoom(it)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetToFit()
        pendingZoom?.let {
            pendingZoom = null
            setZoom(it)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (drawable == null) {
            return super.onTouchEvent(event)
        }
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) {
            gestureDetector.onTouchEvent(event)
        }
        return true
    }

    /**
     * Scales by factor about (focusX, focusY), keeping the zoom within MIN_ZOOM and MAX_ZOOM.
     */
    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        val target = min(MAX_ZOOM, max(MIN_ZOOM, currentZoom * factor))
        val applied = target / currentZoom
        currentZoom = target
        zoomMatrix.postScale(applied, applied, focusX, focusY)
        applyMatrix()
    }

    private fun resetToFit() {
        currentZoom = MIN_ZOOM
        zoomMatrix.reset()
        baseMatrix.reset()
        val drawable = drawable
        val viewWidth = width - paddingLeft - paddingRight
        val viewHeight = height - paddingTop - paddingBottom
        if (drawable != null && viewWidth > 0 && viewHeight > 0 &&
            drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            val source = RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
            val destination = RectF(paddingLeft.toFloat(), paddingTop.toFloat(),
                (paddingLeft + viewWidth).toFloat(), (paddingTop + viewHeight).toFloat())
            val fit = when (requestedScaleType) {
                ScaleType.FIT_START -> Matrix.ScaleToFit.START
                ScaleType.FIT_END -> Matrix.ScaleToFit.END
                ScaleType.FIT_XY -> Matrix.ScaleToFit.FILL
                else -> Matrix.ScaleToFit.CENTER
            }
            baseMatrix.setRectToRect(source, destination, fit)
        }
        applyMatrix()
    }

    /**
     * Draws through the fit and zoom matrices, keeping the zoomed image over the view: an image
     * smaller than the view is centered, a larger one cannot be dragged past its edges.
     */
    private fun applyMatrix() {
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(zoomMatrix)
        val drawable = drawable
        if (drawable != null) {
            val bounds = RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
            drawMatrix.mapRect(bounds)
            val dx = correction(bounds.left, bounds.right, width.toFloat())
            val dy = correction(bounds.top, bounds.bottom, height.toFloat())
            if (dx != 0f || dy != 0f) {
                zoomMatrix.postTranslate(dx, dy)
                drawMatrix.postTranslate(dx, dy)
            }
        }
        imageMatrix = drawMatrix
        invalidate()
        listener?.onMove()
    }

    private fun correction(start: Float, end: Float, size: Float): Float {
        val length = end - start
        return when {
            length <= size -> (size - length) / 2f - start
            start > 0f -> -start
            end < size -> size - end
            else -> 0f
        }
    }

    companion object {
        private const val MIN_ZOOM = 1f
        private const val MAX_ZOOM = 5f
        private const val DOUBLE_TAP_ZOOM = 2.5f
    }
}
