package sdk.pendo.io.colorsampler

import android.graphics.Paint
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.LevelListDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.RotateDrawable
import android.graphics.drawable.ScaleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.widget.CompoundButton

import com.google.android.material.chip.ChipDrawable

import java.util.ArrayList

import sdk.pendo.io.views.custom.MarginDrawable

/**
 * Internal utilities for extracting simple, representative colors from Android [Drawable]s.
 *
 * This resolver supports common container and state drawables (layers, state-list, inset, rotate, etc.)
 * and several solid/gradient types. It returns the first “useful” leaf color it finds using a
 * fast, deterministic traversal.
 */
internal object DrawableColors {

    /**
     * Returns the button drawable of the given [CompoundButton].
     */
    fun getButtonDrawable(view: CompoundButton): Drawable? {
        return view.buttonDrawable
    }

    /**
     * Walks the drawable graph using a shared traversal and returns the *first* useful color found.
     *
     * Selection rules per leaf drawable:
     *  - [ColorDrawable]          → its color
     *  - [GradientDrawable]       → `color` if present; otherwise the middle stop of `colors`
     *  - [ChipDrawable]           → its `J0` value
     *  - [com.google.android.material.shape.i] → its `J0` value
     *  - [ShapeDrawable] (fill)   → its paint color
     *  - Other/unsupported        → skipped (continue searching)
     *
     * @return an ARGB color int, or `null` if no simple leaf color can be determined.
     */
    fun dominantColor(drawable: Drawable?): Int? {
        if (drawable == null) {
            return null
        }

        // The first leaf that yields a color wins. Leaves that yield nothing, such as stroke-only
        // shapes or gradients without stops, are skipped.
        for (leaf in leafDrawables(drawable)) {
            when {
                leaf is ColorDrawable -> return leaf.color

                leaf is GradientDrawable -> {
                    // A solid color takes precedence over gradient stops. Only the default color
                    // is read, so state-specific colors are ignored.
                    leaf.color?.defaultColor?.let { return it }
                    // The middle stop is chosen by index. For example, 3 stops give index 1, 2
                    // stops give index 1 (the end color), and 4 stops give index 2.
                    leaf.colors
                        ?.takeIf { it.isNotEmpty() }?.let { arr ->
                            return arr[arr.size / 2]
                        }
                }

                leaf is ChipDrawable -> return leaf.J0 // Chip/ChipDrawable

                leaf is com.google.android.material.shape.i -> return leaf.J0

                leaf is ShapeDrawable -> {
                    val paint = leaf.paint
                    // Only FILL qualifies. STROKE and FILL_AND_STROKE paints are skipped.
                    if (paint.style == Paint.Style.FILL) {
                        return paint.color
                    }
                }
            }
        }
        return null
    }

    private fun collectLeafDrawables(
        out: ArrayList<Drawable>,
        drawable: Drawable,
    ) {
        when (drawable) {
            is LayerDrawable -> {
                // RippleDrawable is a LayerDrawable, so it is handled inside this branch. The mask
                // layer is skipped so its color cannot win over the visible layers.
                if (drawable is RippleDrawable) {
                    for (i in 0 until drawable.numberOfLayers) {
                        val id = drawable.getId(i)
                        if (id == android.R.id.mask) {
                            continue
                        }
                        collectLeafDrawables(out, drawable.getDrawable(i))
                    }
                } else {
                    // Layers are collected from index 0 upward, so the bottom layer's color is
                    // found first.
                    for (i in 0 until drawable.numberOfLayers) {
                        collectLeafDrawables(out, drawable.getDrawable(i))
                    }
                }
                return
            }

            is StateListDrawable -> {
                // Only the drawable for the current state is followed, so the result tracks the
                // view's state.
                collectLeafDrawables(out, drawable.current)
                return
            }

            is InsetDrawable -> {
                val child = drawable.drawable
                if (child != null) {
                    collectLeafDrawables(out, child)
                } else {
                    // A wrapper without a child is kept as a leaf. dominantColor matches none of
                    // these wrapper types, so it contributes no color.
                    out += drawable
                }
                return
            }

            is RotateDrawable -> {
                val child = drawable.drawable
                if (child != null) {
                    collectLeafDrawables(out, child)
                } else {
                    out += drawable
                }
                return
            }

            is ScaleDrawable -> {
                val child = drawable.drawable
                if (child != null) {
                    collectLeafDrawables(out, child)
                } else {
                    out += drawable
                }
                return
            }

            is ClipDrawable -> {
                val child = drawable.drawable
                if (child != null) {
                    collectLeafDrawables(out, child)
                } else {
                    out += drawable
                }
                return
            }

            is LevelListDrawable -> {
                collectLeafDrawables(out, drawable.current)
                return
            }

            is MarginDrawable -> {
                val child = drawable.drawable
                if (child != null) {
                    collectLeafDrawables(out, child)
                } else {
                    out += drawable
                }
                return
            }

            is AdaptiveIconDrawable -> {
                // The background is collected before the foreground, so its color is preferred.
                collectLeafDrawables(out, drawable.background)
                collectLeafDrawables(out, drawable.foreground)
                return
            }
        }

        // Unknown types get one reflective unwrap per call. The identity check stops a wrapper
        // that returns itself from recursing forever.
        val unwrapped = unwrapDrawable(drawable)
        if (unwrapped != null && unwrapped !== drawable) {
            collectLeafDrawables(out, unwrapped)
            return
        }

        out += drawable
    }

    /**
     * Reflection-based fallback: unwraps one level via a public `getWrappedDrawable()` method
     * or a private `mDrawable` field, if either is present.
     */
    private fun unwrapDrawable(drawable: Drawable): Drawable? {
        // Each reflective step is guarded. A missing method or field, or a failing call, falls
        // through to the next attempt and finally to null.
        val wrappedMethod = runCatching {
            drawable.javaClass.getMethod("getWrappedDrawable")
        }.getOrNull()

        if (wrappedMethod != null) {
            val wrapped = runCatching { wrappedMethod.invoke(drawable) as? Drawable }
                .getOrNull()
            if (wrapped != null) {
                return wrapped
            }
        }

        // getDeclaredField sees only fields declared on the runtime class itself, not on its
        // superclasses.
        val field = runCatching {
            drawable.javaClass.getDeclaredField("mDrawable").apply { isAccessible = true }
        }.getOrNull()
        if (field != null) {
            val value = runCatching { field.get(drawable) as? Drawable }.getOrNull()
            if (value != null) {
                return value
            }
        }

        return null
    }

    /**
     * Recursively unwraps container drawables and returns a list of “leaf” drawables
     * that typically carry solid fills. Ordering is depth-first and lightweight;
     * the first useful color found by [dominantColor] generally wins.
     */
    fun leafDrawables(drawable: Drawable?): List<Drawable> {
        if (drawable == null) {
            return emptyList()
        }
        val out = ArrayList<Drawable>(4)

        collectLeafDrawables(out, drawable)
        return out
    }
}
