package com.landeto.probedecklib.utils

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/** Shows the drawable tinted with the colour (a result card's correct or incorrect icon). */
fun ImageView.setTintedImageResource(@DrawableRes drawableRes: Int, @ColorRes tintColorRes: Int) {
    setImageResource(drawableRes)
    imageTintList = ColorStateList.valueOf(context.getColor(tintColorRes))
}
