/*
 * Prepares card text for a TextView: numeric character references are decoded, newlines become <br
 * /> tags, and the HTML is rendered with images from local files. Newlines at either end of the
 * rendered text are then cut off, and empty input gives null.
 */
package com.landeto.probedecklib.utils

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import com.newrelic.agent.android.instrumentation.LogInstrumentation

// Text helpers of the cards: newlines to <br />, and HTML rendered for a TextView.

fun convertNewlinesToBr(str: String?): String? {
    if (TextUtils.isEmpty(str as CharSequence?)) {
        return null
    }
    return str!!.replace("\n", "<br />")
}

fun renderForTextView(str: String?): SpannableStringBuilder? {
    if (TextUtils.isEmpty(str as CharSequence?)) {
        LogInstrumentation.w("ViewUtils", "[renderForTextView] input was empty!")
        return null
    }
    val decodeNCR: String? = StringUtils.decodeNCR(str)
    if (TextUtils.isEmpty(decodeNCR as CharSequence?)) {
        LogInstrumentation.w(
            "ViewUtils",
            "[renderForTextView] Problem decoding text, encountered null."
        )
        return null
    }
    // Newlines become <br /> only here, after decoding, because Html.fromHtml would otherwise fold
    // them into spaces.
    val fromHtml: Spanned =
        Html.fromHtml(convertNewlinesToBr(decodeNCR), 0, HtmlImageGetter(), null)
    val spannableStringBuilder =
        if (fromHtml is SpannableStringBuilder) fromHtml else SpannableStringBuilder(
            fromHtml
        )
    // Newlines are counted on a plain copy, and then that many characters are deleted from the
    // builder, so its spans stay in place; "\nA\n\n" gives 1 and 2, leaving "A".
    var string = spannableStringBuilder.toString()
    var leadingNewlines = 0
    while (string.startsWith("\n")) {
        string = string.substring(1)
        leadingNewlines++
    }
    var trailingNewlines = 0
    while (string.endsWith("\n")) {
        string = string.dropLast(1)
        trailingNewlines++
    }
    // The second delete measures the length after the first delete has shortened the builder.
    return spannableStringBuilder.delete(0, leadingNewlines).delete(
        spannableStringBuilder.length - trailingNewlines,
        spannableStringBuilder.length
    )
}
