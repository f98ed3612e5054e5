/*
 * Adds a TextView extension that renders HTML text and turns the first occurrence of a given
 * substring into an underlined, clickable link.
 */
package com.landeto.avalonSdk.views.utils

import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import com.landeto.avalonSdk.R
import com.landeto.avalonSdk.util.AvalonTextUtils

fun TextView.setClickableText(
    fullString: String?,
    clickablePortion: String?,
    @ColorRes clickableTextColor: Int? = R.color.default_link_text_color,
    clickListener: View.OnClickListener?
) {
    // If any argument is null, the view is left unchanged.
    if (fullString == null || clickListener == null || clickablePortion == null) return
    highlightColor = resources.getColor(android.R.color.transparent, context.theme)
    val spannableString = AvalonTextUtils.getSpannableStringFromHtmlString(fullString)
    // The search runs on the parsed text. For "Open <b>Settings</b> now" and "Settings", the span
    // covers indexes 5 to 13. A portion that is not found leaves the text set without any link.
    val startIndex = spannableString.indexOf(clickablePortion)
    val endIndex = startIndex + clickablePortion.length
    if (startIndex != -1) {
        // LinkMovementMethod routes taps on the view to the ClickableSpan.
        movementMethod = LinkMovementMethod.getInstance()
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickListener.onClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                clickableTextColor?.let { ds.color = resources.getColor(it, context.theme) }
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = spannableString
}
