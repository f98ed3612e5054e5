@file:JvmName("AccessibilityText")

package com.landeto.probedecklib.utils

import android.content.Context
import com.landeto.probedecklib.R
import com.landeto.probedecklib.model.probe.Blankable

/**
 * The text of a probe's content as a screen reader should read it: the HTML rendered to plain
 * text, each blank (the blank marker's token) spoken as the "blank" word, whitespace runs joined
 * and the ends trimmed. Null text gives "".
 */
fun prepareTextForAccessibility(text: CharSequence?, context: Context, blankMarker: Blankable.BlankMarker?): String {
    if (text.isNullOrEmpty()) return ""
    val blankWord = " " + context.getString(R.string.blank_text_value) + " "
    var source = text.toString()
    if (blankMarker != null && blankMarker.marker.isNotEmpty()) {
        source = source.replace(blankMarker.marker, blankWord)
    }
    val rendered = renderForTextView(source)?.toString() ?: source
    return rendered.replace(WHITESPACE, " ").trim()
}

/** The receiver as a screen reader should read it; see prepareTextForAccessibility. */
fun String?.prepareTextForAccessibility(context: Context, blankMarker: Blankable.BlankMarker?): String =
    prepareTextForAccessibility(this as CharSequence?, context, blankMarker)

private val WHITESPACE = Regex("[\\s\\u00A0]+")
