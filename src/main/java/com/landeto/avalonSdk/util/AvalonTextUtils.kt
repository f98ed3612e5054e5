/*
 * Parses HTML in legacy mode and wraps the resulting Spanned as a SpannableString for Java
 * callers.
 */
package com.landeto.avalonSdk.util

import android.text.Html
import android.text.SpannableString

object AvalonTextUtils {

    @JvmStatic
    fun getSpannableStringFromHtmlString(inputString: String): SpannableString {
        return SpannableString(Html.fromHtml(inputString, Html.FROM_HTML_MODE_LEGACY))
    }
}
