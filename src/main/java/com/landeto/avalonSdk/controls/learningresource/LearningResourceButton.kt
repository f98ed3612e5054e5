/*
 * Provides a tray button whose icon, label and accessibility text are chosen by resource type, and
 * which restyles itself while pressed. initButton must run first: it fills imageSet, which
 * updateButtonState reads, sets the label and accessibility delegate, and installs a touch
 * listener that switches between the pressed and default look without consuming events, so the
 * click listener still fires. updateButtonState maps a State to an icon, text colour, background
 * and alpha, taking backgrounds from an optional TrayButtonStyle and built-in resources otherwise.
 * The layout must contain the two lr_tray_button child views, or the !! lookups throw.
 */
package com.landeto.avalonSdk.controls.learningresource

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.landeto.avalonSdk.R
import com.landeto.avalonSdk.util.ResourceType

/**
 * attrs is non-null, so the view comes from layout inflation or an explicit AttributeSet;
 * JvmOverloads adds a two-argument constructor with defStyle 0.
 */
class LearningResourceButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Drawable ids for the normal and pressed icon of one resource type; DISABLED reuses the
     * default one.
     */
    data class ButtonImageRefSet(val default: Int, val selected: Int)

    enum class State {DEFAULT, SELECTED, DISABLED}

    /**
     * Assigned only in initButton; reading it in updateButtonState before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imageSet: ButtonImageRefSet

    companion object {
        /**
         * Each of these when expressions lists every ResourceType without an else, so a new type
         * fails to compile until all three maps cover it.
         */
        private fun getImageRefSet(lrType: ResourceType): ButtonImageRefSet = when (lrType) {
            ResourceType.VIDEO -> ButtonImageRefSet(R.drawable.avalon_video, R.drawable.avalon_video_selected)
            ResourceType.TEXT -> ButtonImageRefSet(R.drawable.avalon_text, R.drawable.avalon_text_selected)
            ResourceType.SLIDE -> ButtonImageRefSet(R.drawable.avalon_slide, R.drawable.avalon_slide_selected)
            ResourceType.INTERACTIVE -> ButtonImageRefSet(R.drawable.avalon_interactive, R.drawable.avalon_interactive_selected)
            ResourceType.RESOURCE -> ButtonImageRefSet(R.drawable.avalon_resource, R.drawable.avalon_resource_selected)
        }

        /**
         * Used only when the style gives no textRef.
         */
        private fun getButtonTextRef(lrType: ResourceType): Int = when (lrType) {
            ResourceType.VIDEO -> R.string.lr_button_video_title
            ResourceType.TEXT -> R.string.lr_button_text_title
            ResourceType.SLIDE -> R.string.lr_button_slide_title
            ResourceType.INTERACTIVE -> R.string.lr_button_interactive_title
            ResourceType.RESOURCE -> R.string.lr_button_resource_title
        }

        /**
         * Label for the accessibility click action, not the visible text.
         */
        private fun getAccessibilityActionTextRef(lrType: ResourceType): Int = when (lrType) {
            ResourceType.VIDEO -> R.string.lr_button_video_description
            ResourceType.TEXT -> R.string.lr_button_text_description
            ResourceType.SLIDE -> R.string.lr_button_slide_description
            ResourceType.INTERACTIVE -> R.string.lr_button_interactive_description
            ResourceType.RESOURCE -> R.string.lr_button_resource_description
        }
    }

    /**
     * Set only by initButton to DEFAULT or DISABLED; the touch listener changes the look but not
     * this field, so it stays DEFAULT while pressed.
     */
    var buttonState = State.DEFAULT
        private set

    /**
     * Works from the parameter, not the buttonState field, so repainting never records a state.
     */
    private fun updateButtonState(
        buttonState: State,
        style: TrayButtonStyle?
        ) {
        val imageView = findViewById<ImageView>(R.id.lr_tray_button_imageview)!!
        val labelView = findViewById<TextView>(R.id.lr_tray_button_label)!!

        val imageRef = when (buttonState) {
            State.DEFAULT, State.DISABLED -> imageSet.default
            State.SELECTED -> imageSet.selected
        }
        // Dark text on the normal background, light text on the pressed one.
        val textColorRef = when (buttonState) {
            State.DEFAULT, State.DISABLED -> R.color.lr_tray_text_dark
            State.SELECTED -> R.color.lr_tray_text_light
        }

        imageView.setImageDrawable(
            resources.getDrawable(
                imageRef,
                context.theme
            )
        )
        labelView.setTextColor(resources.getColor(textColorRef))
        when (buttonState) {
            State.DEFAULT -> {
                val backgroundRef = style?.defaultBackgroundDrawableRef ?: R.drawable.lr_button_sides_border
                background = resources.getDrawable(
                    backgroundRef,
                    context.theme
                )
                // Resetting alpha to 1 undoes dimming left by an earlier DISABLED call on the same
                // view.
                imageView.alpha = 1f
                labelView.alpha = 1f
            }
            State.DISABLED -> {
                val backgroundRef = style?.defaultBackgroundDrawableRef ?: R.drawable.lr_button_sides_border
                background = resources.getDrawable(
                    backgroundRef,
                    context.theme
                )
                imageView.alpha = 0.5f
                labelView.alpha = 0.5f
                // Removing the touch listener stops the press restyling, since ACTION_DOWN would
                // otherwise switch a disabled button to SELECTED.
                setOnTouchListener(null)
            }
            // Reached only from ACTION_DOWN, which a disabled button no longer receives, so alpha
            // stays at the 1 set by DEFAULT.
            State.SELECTED -> {
                if (style != null) {
                    background = resources.getDrawable(
                        style.selectedBackgroundDrawableRef,
                        context.theme
                    )
                }
                else {
                    setBackgroundColor(
                        resources.getColor(
                            R.color.lr_tray_border_color,
                            context.theme
                        )
                    )
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initButton(
        lrType: ResourceType,
        style: TrayButtonStyle?,
        isDisabled: Boolean,
        listMarkupString: String,
        onClickListener: View.OnClickListener?
    ) {
        // style.textRef overrides only the label; icons and the accessibility text always follow
        // lrType.
        val buttonTextStringRef = style?.textRef ?: getButtonTextRef(lrType)
        val accessibilityStringId = getAccessibilityActionTextRef(lrType)
        // Must be assigned before the updateButtonState call at the end, which reads it.
        imageSet = getImageRefSet(lrType)

        val imageView = findViewById<ImageView>(R.id.lr_tray_button_imageview)!!
        imageView.setImageDrawable(
            resources.getDrawable(
                imageSet.default,
                context.theme
            )
        )

        val buttonLabelString = resources.getString(buttonTextStringRef)
        val labelView = findViewById<TextView>(R.id.lr_tray_button_label)!!
        labelView.text = buttonLabelString

        // The delegate captures the marker and label strings, so the spoken text is fixed at init;
        // with marker "1." and label "Watch" the description is "1. Watch".
        ViewCompat.setAccessibilityDelegate(this@LearningResourceButton, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfoCompat
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)

                // Announce the list marker together with the label and describe the click action.
                info.setClassName("android.widget.Button")
                info.setContentDescription("$listMarkupString $buttonLabelString")
                // Gives the standard click action the per-type description, so a screen reader
                // speaks that text for activation.
                val clickAction = AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                    AccessibilityNodeInfo.ACTION_CLICK,
                    this@LearningResourceButton.resources.getString(
                        accessibilityStringId
                    )
                )
                info.addAction(clickAction)
            }
        })

        // A disabled button gets no click listener, so taps on it do nothing.
        this.setOnClickListener(if (isDisabled) null else onClickListener)

        // This allows getting finger down and up for style
        setOnTouchListener { _, event ->
            // Respond to down and up events
            when (event.action) {
                // CANCEL also restores the look, so a press that slides away into a scroll does
                // not leave the button shown as selected.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    updateButtonState(State.DEFAULT, style)
                }
                MotionEvent.ACTION_DOWN -> {
                    updateButtonState(State.SELECTED, style)
                }
            }
            // If you return true here, you'll consume the event and prevent the
            // actual click event from happening.
            // Return false to let the click event handle things as usual.
            false
        }

        // Runs after the touch listener is installed so that a DISABLED update can remove it
        // again; an enabled button gets its default background and full alpha here.
        buttonState = if (isDisabled) State.DISABLED else State.DEFAULT
        updateButtonState(buttonState, style)
    }
}
