package sdk.pendo.io.colorsampler

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ToggleButton

import androidx.cardview.widget.CardView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable

import sdk.pendo.io.Pendo
import sdk.pendo.io.framework.FrameworkProvider
import sdk.pendo.io.reactnative.ReactNativeColorResolver

/**
 * Resolves an effective background color for any `View`.
 *
 * Strategy (in order):
 *  - For React Native view groups, consult [ReactNativeColorResolver].
 *  - Otherwise use the color of the `background` drawable, then component-specific
 *    colors for `Chip`, `ToggleButton`, `Button` and `CardView`
 *    ([ButtonColors.resolveColor] for buttons), then `backgroundTint` at the current drawable state.
 */
internal object ViewColorResolver {

    /**
     * Tries to resolve the “effective” background color for the provided [view]
     * taking into account React Native specifics and drawable backgrounds.
     *
     * Resolution order:
     *  1) React Native override from [ReactNativeColorResolver] (if RN framework and the view is a `ViewGroup`)
     *  2) If there’s no background (and no tint) and the view is the content
     *     container (`android.R.id.content`), recurse to `view.rootView`
     *  3) Compute a representative color:
     *     - drawable (handles shapes/layers/state list/ripple), then
     *     - component-specific colors (chip, button, card), then
     *     - `backgroundTint` (state-aware)
     *     choosing the first non-null
     *
     * @return the resolved color or **null** if none could be determined.
     */
    fun resolveBackgroundColor(view: View): Int? {
        // The React Native resolver is consulted only for view groups. A null result falls through
        // to the generic resolution below rather than ending the lookup.
        if (FrameworkProvider.instance.framework == Pendo.PendoOptions.Framework.REACT_NATIVE && view is ViewGroup) {
            val reactNativeResolvedColor = ReactNativeColorResolver
                .instance
                .resolveColor(view)
            if (reactNativeResolvedColor != null) {
                return reactNativeResolvedColor
            }
        }

        // If the current view has an effectively empty background and is the top-level
        // content container, rely on the root view's background instead.
        if (view.background == null && view.backgroundTintList == null && view.id == android.R.id.content) {
            return resolveBackgroundColor(view.rootView)
        }

        // Tint can still matter even when a background drawable exists
        val tintColor = view.backgroundTintList?.getColorForState(view.drawableState, 0)

        // Prefer the *real* drawable color if present
        var drawableColor = view.background?.let { DrawableColors.dominantColor(it) }

        // Transparent or white drawable colors are ignored on plain views, transparent ones on groups
        val isGroup = view is ViewGroup
        // White is treated as "no signal" only on plain views, so a white button background yields
        // its component or tint color instead. Groups keep white and drop only transparent.
        if (!isGroup && (drawableColor == Color.TRANSPARENT || drawableColor == Color.WHITE)) {
            drawableColor = null // fall back to chip / tint
        } else if (isGroup && drawableColor == Color.TRANSPARENT) {
            drawableColor = null
        }

        // The order is drawable, then component-specific color, then tint. If a tint list has no
        // entry for the current state, the tint resolves to 0 (transparent) rather than null.
        return drawableColor ?: resolveChipColor(view) ?: tintColor
    }

    private fun resolveChipColor(view: View): Int? {
        /*chipDrawable / chip background*/
        if (view is Chip) {
            // Chip is checked before the `when` because it is a CompoundButton and would otherwise
            // hit the null branch.
            return (view.chipDrawable as ChipDrawable).J0
        }
        // ToggleButton must precede CompoundButton, and CompoundButton must precede Button, so
        // other compound buttons never reach ButtonColors.
        return when (view) {
            is ToggleButton -> ButtonColors.resolveColor(view)

            // Other compound buttons are not resolved here
            is CompoundButton -> null

            is Button -> ButtonColors.resolveColor(view)

            is CardView -> view.cardBackgroundColor.getColorForState(
                view.drawableState,
                view.cardBackgroundColor.defaultColor,
            )
            else -> null
        }
    }
}
