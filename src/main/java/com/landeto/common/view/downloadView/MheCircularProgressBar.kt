/*
 * Draws a circular progress ring with a tinted stop icon centred inside it. A full background oval
 * is drawn first, then a foreground arc that sweeps clockwise from the top in proportion to
 * progress out of 100. Property setters push new values into the two Paints and invalidate; size
 * setters also request layout. onMeasure computes both the ring rectangle and the icon rectangle,
 * and onDraw only reads them, so geometry changes show up after the next measure pass. XML
 * attributes are applied in initView through the same setters, after the init block has built the
 * paints.
 */
package com.landeto.common.view.downloadView

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.VisibleForTesting
import com.landeto.common.R
import kotlin.math.min
import kotlin.math.sqrt
import kotlin.properties.Delegates

class MheCircularProgressBar : View {
    var progress: Float = 0.0f
        set(value) {
            // Caps the value at 100 so the sweep never exceeds a full circle; for example, 150 is
            // stored as 100.
            field = min(value, 100.0f)
            invalidate()
        }

    // region strokeWidth
    var strokeWidth: Float by Delegates.observable(
        resources.getDimension(R.dimen.default_stroke_width)
    ) { _, _, newValue ->
        foregroundPaint.strokeWidth = newValue.toFloat()
        // Layout is requested because onMeasure insets the ring and the icon by the wider of the
        // two stroke widths.
        requestLayout()
        invalidate()
    }
    // endregion

    // region backgroundStrokeWidth
    var backgroundStrokeWidth: Float by Delegates.observable(
        resources.getDimension(R.dimen.default_stroke_width)
    ) { _, _, newValue ->
        backgroundPaint.strokeWidth = newValue.toFloat()
        requestLayout()
        invalidate()
    }
    // endregion

    // region stopIconMargin
    var stopIconMargin: Float by Delegates.observable(
        resources.getDimension(R.dimen.default_stop_icon_margin)
    ) { _, _, _ ->
        requestLayout()
        invalidate()
    }
    // endregion

    // region progressForegroundColor
    var progressForegroundColor: Int = resources.getColor(R.color.spec_c3, context.theme)
        set(value) {
            field = value
            foregroundPaint.color = value
            invalidate()
        }
    // endregion

    // region progressBackgroundColor
    var progressBackgroundColor: Int = resources.getColor(R.color.spec_c5, context.theme)
        set(value) {
            field = value
            backgroundPaint.color = value
            invalidate()
        }
    // endregion

    // region stopIcon
    @get:DrawableRes
    var stopDrawableResource: Int by Delegates.observable(
        R.drawable.stop_download_icon
    ) { _, _, newValue ->
        stopDrawable = resources.getDrawable(newValue, context.theme)
    }

    /**
     * Loaded here from the default resource and replaced by the stopDrawableResource observer
     * whenever that id changes; when it is null, onDraw skips the icon.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    internal var stopDrawable: Drawable? =
        resources.getDrawable(stopDrawableResource, context.theme)

    @ColorInt
    var stopIconColor: Int = resources.getColor(R.color.spec_c3, context.theme)
        set(value) {
            field = value
            // The filter is rebuilt once per colour change so onDraw can reuse it; SRC_ATOP tints
            // the icon's opaque pixels and keeps its alpha.
            stopIconColorFilter =
                PorterDuffColorFilter(value, PorterDuff.Mode.SRC_ATOP)
            invalidate()
        }

    /**
     * Built from the initial colour because a property initializer does not run the custom setter.
     */
    private var stopIconColorFilter: PorterDuffColorFilter =
        PorterDuffColorFilter(stopIconColor, PorterDuff.Mode.SRC_ATOP)
    // endregion

    private val startAngle: Int = -90
    /**
     * Filled in onMeasure with the ring bounds; onDraw uses it for both the oval and the arc.
     */
    private val progressCircleRectF = RectF()
    private val stopRect = Rect()

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    internal lateinit var backgroundPaint: Paint

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    internal lateinit var foregroundPaint: Paint

    /**
     * Runs after the property initializers above and before any constructor body, so both paints
     * exist by the time initView's setters write to them.
     */
    init {
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = progressBackgroundColor
            style = Paint.Style.STROKE
            strokeWidth = backgroundStrokeWidth.toFloat()
        }

        foregroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = progressForegroundColor
            style = Paint.Style.STROKE
            strokeWidth = this@MheCircularProgressBar.strokeWidth.toFloat()
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    /**
     * @param progress the progress it should animate to.
     * @param durationMillis the duration of the animation in milliseconds. By default, the
     * animation duration is 1.5 seconds.
     */
    @JvmOverloads
    fun setProgressWithAnimation(progress: Float, durationMillis: Int = 1500) {
        // ObjectAnimator finds setProgress by the name "progress", so every frame goes through the
        // clamping setter and invalidates; the animation starts from the current progress.
        val objectAnimator = ObjectAnimator.ofFloat(this, "progress", progress)
        objectAnimator.apply {
            duration = durationMillis.toLong()
            interpolator = DecelerateInterpolator()
        }
        objectAnimator.start()
    }

    /**
     * getDefaultSize already returns the spec size for AT_MOST and EXACTLY. For example, AT_MOST
     * 300 gives preferred 300 and a result of 300, and UNSPECIFIED yields the suggested minimum.
     */
    private fun getMeasurement(measureSpec: Int, preferred: Int): Int {
        val specSize = MeasureSpec.getSize(measureSpec)
        val measurement: Int = when (MeasureSpec.getMode(measureSpec)) {
            MeasureSpec.EXACTLY -> {
                specSize
            }

            MeasureSpec.AT_MOST -> {
                min(preferred, specSize)
            }

            MeasureSpec.UNSPECIFIED -> {
                preferred
            }

            else -> throw IllegalStateException("Unknown MeasureSpec")
        }
        return measurement
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        if (attrs == null) {
            return
        }
        // Each attribute that is absent falls back to the property's current value, so the code
        // defaults stay in place. recycle in finally returns the TypedArray even if a getter
        // throws.
        context.theme.obtainStyledAttributes(attrs, R.styleable.MheCircularProgressBar, 0, 0)
            .apply {
                try {
                    progress = getFloat(
                        R.styleable.MheCircularProgressBar_mhe_cpb_progress,
                        progress
                    )
                    strokeWidth = getDimension(
                        R.styleable.MheCircularProgressBar_mhe_cpb_progressbar_width,
                        strokeWidth
                    )
                    backgroundStrokeWidth = getDimension(
                        R.styleable.MheCircularProgressBar_mhe_cpb_background_progressbar_width,
                        backgroundStrokeWidth
                    )
                    stopDrawableResource = getResourceId(
                        R.styleable.MheCircularProgressBar_mhe_cpb_stop_icon_drawable,
                        stopDrawableResource
                    )
                    stopIconMargin = getDimension(
                        R.styleable.MheCircularProgressBar_mhe_cpb_stop_icon_margin,
                        stopIconMargin
                    )
                    progressForegroundColor = getInt(
                        R.styleable.MheCircularProgressBar_mhe_cpb_progressbar_color,
                        progressForegroundColor
                    )
                    progressBackgroundColor = getInt(
                        R.styleable.MheCircularProgressBar_mhe_cpb_background_progressbar_color,
                        progressBackgroundColor
                    )
                    stopIconColor = getInt(
                        R.styleable.MheCircularProgressBar_mhe_cpb_stop_icon_color,
                        stopIconColor
                    )
                } finally {
                    recycle()
                }
            }
    }

    private fun measureHeight(measureSpec: Int): Int {
        val preferred = View.getDefaultSize(suggestedMinimumHeight, measureSpec)
        return getMeasurement(measureSpec, preferred)
    }

    private fun measureWidth(measureSpec: Int): Int {
        val preferred = View.getDefaultSize(suggestedMinimumWidth, measureSpec)
        return getMeasurement(measureSpec, preferred)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // For example, progress 25 gives a 90-degree sweep from -90 (twelve o'clock) clockwise to
        // three o'clock.
        val progressProportion = 360 * progress / 100
        // The background is drawn first so the foreground arc paints over it.
        canvas.drawOval(progressCircleRectF, backgroundPaint)
        canvas.drawArc(
            progressCircleRectF,
            startAngle.toFloat(),
            progressProportion,
            false,
            foregroundPaint
        )

        // Bounds and tint are reapplied on every draw, so a drawable swapped in by
        // stopDrawableResource picks up the current rectangle and colour.
        stopDrawable?.apply {
            bounds = stopRect
            clearColorFilter()
            colorFilter = stopIconColorFilter
            draw(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = measureWidth(widthMeasureSpec)
        val height = measureHeight(heightMeasureSpec)
        // The ring and the icon use the smaller side and are anchored at the top-left, so in a
        // non-square view the extra space is left to the right or below.
        val minValue = min(width, height)
        setMeasuredDimension(width, height)

        // The rectangle is inset by half the wider stroke so the whole stroke stays inside the
        // view. For example, side 100 with stroke 10 gives 5..95.
        val maxStrokeWidth = if (strokeWidth > backgroundStrokeWidth) {
            strokeWidth
        } else {
            backgroundStrokeWidth
        }

        progressCircleRectF.set(
            0f + (maxStrokeWidth / 2),
            0f + (maxStrokeWidth / 2),
            minValue - (maxStrokeWidth / 2),
            minValue - (maxStrokeWidth / 2)
        )

        // The stop icon sits in the square inscribed in the circle, inset by stroke and margin
        val iconSquareMeasure = minValue / sqrt(2.0f)
        // Worked example with side 100, stroke 10 and margin 4: the inscribed square is about
        // 70.7, the base is 14.64 + 10 = 24.64, left and top are 28.64, and right and bottom are
        // 50 + 35.36 - 10 - 4 = 71.36.
        val stopIconMarginBase = (minValue / 2.0f - iconSquareMeasure / 2.0f) + maxStrokeWidth
        val left = stopIconMarginBase + stopIconMargin
        val top = stopIconMarginBase + stopIconMargin
        val right = minValue / 2.0f + iconSquareMeasure / 2.0f - maxStrokeWidth - stopIconMargin
        val bottom =
            minValue / 2.0f + iconSquareMeasure / 2.0f - maxStrokeWidth - stopIconMargin
        // toInt truncates the values, so the example above becomes the rectangle 28..71.
        stopRect.set(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
    }
}
