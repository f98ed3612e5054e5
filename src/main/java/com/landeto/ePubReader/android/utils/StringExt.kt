/*
 * String helpers: one upper-cases the first character using the default locale. The other clamps
 * substring bounds instead of throwing.
 */
package com.landeto.ePubReader.android.utils

import java.util.Locale

internal fun String.capitalize(): String {
    return if (this.isNotEmpty()) {
        this.replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
        }
    } else this
}

/*Safe String Substring Extension*/
internal fun String.safeSubstring(start: Int, end: Int = this.length, default: String = ""): String {
// For example, "hello".safeSubstring(-2, 99) gives "hello". If the start is not below the end
// after clamping, the default is returned.
val safeStart = start.coerceAtLeast(0).coerceAtMost(this.length)
val safeEnd = end.coerceAtLeast(0).coerceAtMost(this.length)
return if (safeStart < safeEnd) {
this.substring(safeStart, safeEnd)
} else {
default
}
}
