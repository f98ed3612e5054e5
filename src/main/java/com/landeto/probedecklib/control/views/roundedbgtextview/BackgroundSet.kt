package com.landeto.probedecklib.control.views.roundedbgtextview

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes

/**
 * The backgrounds RoundedBgTextView draws behind one span of text: drawable when the span sits on
 * one line; otherwise drawableLeft on its first line, drawableMid on whole lines between and
 * drawableRight on its last line. textColor is the colour of the span's text over them.
 */
class BackgroundSet(
    val drawable: Drawable,
    val drawableLeft: Drawable,
    val drawableMid: Drawable,
    val drawableRight: Drawable,
    @ColorRes val textColor: Int
)
