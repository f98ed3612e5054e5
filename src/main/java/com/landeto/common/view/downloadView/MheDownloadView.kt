package com.landeto.common.view.downloadView

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.landeto.common.R

/**
 * Shows exactly one child view per state. A click moves NOT_STARTED to PROCESSING, cancels
 * PROCESSING back to NOT_STARTED, and only reports COMPLETE.
 */
class MheDownloadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs), View.OnClickListener {
    /**
     * Duration passed to setProgressWithAnimation. A change applies only to later progress
     * updates.
     */
    var animationTime = resources.getInteger(R.integer.default_animation_time)
    /**
     * COMPLETE maps to null until setCompletedView supplies a view, so that state shows no child.
     */
    private val mStateViews = linkedMapOf<State, View?>()
    private var mState = State.NOT_STARTED
    /**
     * False until onFinishInflate. Until then, setMState reapplies visibility even for the current
     * state, so the default NOT_STARTED still gets its views set.
     */
    private var mIsInitialized = false
    private val downloadImageView: ImageView
    private val mheCircularProgressBar: MheCircularProgressBar

    val progress: Float
        get() = mheCircularProgressBar.progress

    init {
        inflate(context, R.layout.layout_mhe_download_view, this)
        downloadImageView = findViewById<ImageView>(R.id.mheDownloadViewImageView)!!
        mheCircularProgressBar = findViewById<MheCircularProgressBar>(R.id.mheDownloadViewCircularProgress)!!
        mStateViews[State.NOT_STARTED] = downloadImageView
        mStateViews[State.PROCESSING] = mheCircularProgressBar
        mStateViews[State.COMPLETE] = null
        setOnClickListener(this)

        // Must run after the state map is filled, because it applies the initial state's
        // visibility.
        initView(context, attrs)

    }

    @SuppressLint("CustomViewStyleable")
    private fun initView(mContext: Context, attrs: AttributeSet?) {

        mContext.obtainStyledAttributes(attrs, R.styleable.MheDownloadView).apply {
            try {

                // The attribute is an ordinal into State, with 0 meaning NOT_STARTED. A value
                // outside 0..2 throws ArrayIndexOutOfBoundsException.
                setMState(State.values()[getInteger(R.styleable.MheDownloadView_mhe_download_initialState, 0)])

                val mheDownloadIconSizeDefaultValue = resources.getDimension(R.dimen.default_download_icon_width)
                val mheDownloadIconSizeHeightDefaultValue = resources.getDimension(R.dimen.default_download_icon_height)
                val mheDownloadIconDefaultValue = R.drawable.ic_download
                @Suppress("DEPRECATION")
                val mheDownloadIconColorDefaultValue = resources.getColor(R.color.spec_c7)
                val mheDownloadIconPaddingDefaultValue = resources.getDimension(R.dimen.default_download_icon_padding)
                val mheDownloadIconContentDescriptionDefaultValue = R.string.download_icon_default_text

                val mheDownloadIconSizeViewWidth = getDimension(R.styleable.MheDownloadView_mhe_download_icon_width, mheDownloadIconSizeDefaultValue)
                val mheDownloadIconSizeViewHeight = getDimension(R.styleable.MheDownloadView_mhe_download_icon_height, mheDownloadIconSizeHeightDefaultValue)
                val mheDownloadIconViewDrawable =
                    getResourceId(R.styleable.MheDownloadView_mhe_download_icon_drawable, mheDownloadIconDefaultValue)
                val mheDownloadIconViewColor = getInteger(R.styleable.MheDownloadView_mhe_download_icon_color, mheDownloadIconColorDefaultValue)
                val mheDownloadIconViewPadding = getDimension(R.styleable.MheDownloadView_mhe_download_icon_padding, mheDownloadIconPaddingDefaultValue)
                val mheDownloadIconViewContentDescription =
                    getResourceId(R.styleable.MheDownloadView_mhe_download_icon_content_description, mheDownloadIconContentDescriptionDefaultValue)

                // Second typed array for the progress bar attributes. It is recycled in its own
                // finally block, before the outer array.
                val mheCircularProgressBarArray = mContext.obtainStyledAttributes(attrs, R.styleable.MheCircularProgressBar)
                mheCircularProgressBarArray.apply {
                    try {
                        val mheCircularProgressBarProgressDefaultValue = 0F
                        val mheCircularProgressBarWidthDefaultValue = resources.getDimension(R.dimen.default_cpb_width)
                        val mheCircularProgressBarHeightDefaultValue = resources.getDimension(R.dimen.default_cpb_height)
                        val mheCircularProgressBarProgressColorDefaultValue = resources.getColor(R.color.spec_c3, mContext.theme)
                        val mheCircularProgressBarBackgroundColorDefaultValue = resources.getColor(R.color.spec_c5, mContext.theme)
                        val mheCircularProgressBarStopIconColorDefaultValue = resources.getColor(R.color.spec_c3, mContext.theme)
                        val mheCircularProgressBarStopIconResourceDefaultValue = R.drawable.stop_download_icon
                        val mheCircularProgressBarStopIconMarginDefaultValue = resources.getDimension(R.dimen.default_stop_icon_margin)
                        val mheCircularProgressBarStopIconContentDescriptionDefaultValue = R.string.stop_download_default_text
                        val mheCircularProgressBarBackgroundStrokeWidthDefaultValue = resources.getDimension(R.dimen.default_stroke_width)
                        val mheCircularProgressBarStrokeWidthDefaultValue = resources.getDimension(R.dimen.default_stroke_width)

                        val progress = getFloat(R.styleable.MheCircularProgressBar_mhe_cpb_progress, mheCircularProgressBarProgressDefaultValue)
                        val width = getDimension(R.styleable.MheCircularProgressBar_mhe_cpb_width, mheCircularProgressBarWidthDefaultValue)
                        val height = getDimension(R.styleable.MheCircularProgressBar_mhe_cpb_height, mheCircularProgressBarHeightDefaultValue)
                        val progressColor = getInteger(R.styleable.MheCircularProgressBar_mhe_cpb_progressbar_color, mheCircularProgressBarProgressColorDefaultValue)
                        val backgroundColor = getInteger(R.styleable.MheCircularProgressBar_mhe_cpb_background_progressbar_color, mheCircularProgressBarBackgroundColorDefaultValue)
                        val stopIconColor = getInteger(R.styleable.MheCircularProgressBar_mhe_cpb_stop_icon_color, mheCircularProgressBarStopIconColorDefaultValue)
                        val stopIconResource = getResourceId(R.styleable.MheCircularProgressBar_mhe_cpb_stop_icon_drawable, mheCircularProgressBarStopIconResourceDefaultValue)
                        val stopIconMargin = getDimension(R.styleable.MheCircularProgressBar_mhe_cpb_stop_icon_margin, mheCircularProgressBarStopIconMarginDefaultValue)
                        val stopIconContentDescription =
                            getResourceId(R.styleable.MheCircularProgressBar_mhe_cpb_stop_icon_content_description, mheCircularProgressBarStopIconContentDescriptionDefaultValue)
                        val backgroundStrokeWidth =
                            getDimension(R.styleable.MheCircularProgressBar_mhe_cpb_background_progressbar_width, mheCircularProgressBarBackgroundStrokeWidthDefaultValue)
                        val strokeWidth =
                            getDimension(R.styleable.MheCircularProgressBar_mhe_cpb_progressbar_width, mheCircularProgressBarStrokeWidthDefaultValue)

                        with(mheCircularProgressBar) {
                            // Goes through this view's setProgress, so a declared progress of 100
                            // or more also switches to COMPLETE.
                            this@MheDownloadView.setProgress(progress)

                            // Dimensions are in pixels. toInt truncates, so 24.7 becomes 24.
                            layoutParams = LayoutParams(width.toInt(), height.toInt()).apply {
                                gravity = Gravity.CENTER
                            }
                            this.strokeWidth = strokeWidth
                            this.backgroundStrokeWidth = backgroundStrokeWidth
                            progressForegroundColor = progressColor
                            progressBackgroundColor = backgroundColor
                            this.stopIconMargin = stopIconMargin
                            this.stopIconColor = stopIconColor
                            stopDrawableResource = stopIconResource
                            contentDescription = resources.getString(stopIconContentDescription)
                            //TODO recreate circularProgress using setStopDrawable or add stopDrawable on layoutDownload in the same imageView as download icon
                        }

                        with(downloadImageView) {
                            layoutParams = LayoutParams(mheDownloadIconSizeViewWidth.toInt(), mheDownloadIconSizeViewHeight.toInt()).apply {
                                gravity = Gravity.CENTER
                            }
                            setImageResource(mheDownloadIconViewDrawable)
                            // SRC_IN tints only the icon's opaque pixels and keeps its shape.
                            setColorFilter(mheDownloadIconViewColor, PorterDuff.Mode.SRC_IN)
                            val padding = mheDownloadIconViewPadding.toInt()
                            setPadding(padding, padding, padding, padding)
                            contentDescription = resources.getString(mheDownloadIconViewContentDescription)
                        }

                    } finally {
                        mheCircularProgressBarArray.recycle()
                    }

                    // Children's layout params changed above, so layout must run again.
                    requestLayout()
                    invalidate()
                }
            } finally {
                recycle()
            }
        }
    }


    private fun setMState(aValue: State) {
        // After inflation, setting the current state again does nothing.
        if (mState == aValue && mIsInitialized) {
            return
        }
        for (state in mStateViews.keys) {
            val stateView = mStateViews[state]
            // INVISIBLE keeps the hidden views in layout, so switching states never changes the
            // control's size.
            stateView?.visibility = if (state == aValue) View.VISIBLE else View.INVISIBLE
        }
        requestLayout()
        invalidate()
        mState = aValue
    }

    fun getState(): State {
        return mState
    }

    fun getViewForState(state: State): View? {
        return mStateViews[state]
    }

    override fun onClick(v: View) {
        when (mState) {
            State.NOT_STARTED -> {
                setMState(State.PROCESSING)
                // The state changes before the listener runs, so the listener already sees
                // PROCESSING.
                onClickListeners?.onStartClicked(this)
            }
            State.PROCESSING -> {
                // Progress is reset before returning to NOT_STARTED, so the next start begins from
                // 0.
                mheCircularProgressBar.progress = 0F
                setMState(State.NOT_STARTED)
                onClickListeners?.onStopClicked(this)
            }
            // No click leaves COMPLETE. The listener is only notified.
            State.COMPLETE -> onClickListeners?.onCompletedClicked(this)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // From here on, setMState skips calls that repeat the current state.
        mIsInitialized = true
    }

    /**
     * Set the View to be displayed after transfer completes.
     *
     *
     * Note that the view provided must already have a defined size and cannot use the
     * `MATCH_PARENT` property. This would cause the
     * view to consume the space assigned for the transfer control button, making it inaccessible to
     * the user.
     */
    fun setCompletedView(completedView: View) {
        mStateViews[State.COMPLETE] = completedView
        // add the completedView to the container if it isn't already present i.e. was inflated via
        // xml already
        if (completedView.parent == null) {
            addView(completedView)
        }

        // the completedView cannot consume the entire space of the parent view or it will
        // block the transfer control button from receiving user input. A workaround is implemented
        // by forcing the view to wrap it's content as opposed to occupying the space of it's parent
        val lp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER
        completedView.layoutParams = lp
        requestLayout()
        // Visible only when the view is already COMPLETE, since setting COMPLETE again after
        // inflation does nothing.
        completedView.visibility = if (mState == State.COMPLETE) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Set the completion ratio. Updating the progress to a value of 100.0 or greater
     * will cause the UI to transition to the completed state.
     *
     *
     * Note: Updating the progress with a value less than the current value is applied without animation.
     *
     * @param progress value to set
     */
    @JvmOverloads
    fun setProgress(progress: Float, shouldAnimate: Boolean = true) {
        // A decrease never animates. For example, 60 then 20 is set directly, while 20 then 60
        // animates over animationTime.
        val updateProgressWithoutAnimation = !shouldAnimate || progress < this.progress
        if (updateProgressWithoutAnimation) {
            mheCircularProgressBar.progress = progress
        } else {
            mheCircularProgressBar.setProgressWithAnimation(progress, animationTime)
        }
        // Checks the bar's value rather than the argument. Nothing in this method moves the state
        // out of COMPLETE.
        if (this.progress >= 100.0f) {
            // progress is complete, call updateState to transition into completed state
            setMState(State.COMPLETE)
        }

    }
    /**
     * Set the state of the view. This method will force the view to transition from it's current state to the desired
     * state as provided, ignoring any completion ratio values that are currently set.
     *
     * @param state state the desired state to transition to
     */
    fun setState(state: State) {
        // Leaves progress untouched, so the bar keeps its value across a forced transition.
        setMState(state)
    }

    interface OnClickListeners {
        fun onStartClicked(downloadView: MheDownloadView)
        fun onStopClicked(downloadView: MheDownloadView)
        fun onCompletedClicked(downloadView: MheDownloadView)
    }

    /**
     * When null, clicks still change state but nothing is notified.
     */
    var onClickListeners: OnClickListeners? = null

    /**
     * Order matters, because the initialState attribute is read as an ordinal into this enum.
     */
    enum class State {
        NOT_STARTED, PROCESSING, COMPLETE
    }


}
