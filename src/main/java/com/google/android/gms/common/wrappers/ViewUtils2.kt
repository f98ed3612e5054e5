/*
 * A loose set of top-level helpers: number clamping, HTML-to-TextView text preparation, view-tree
 * search and text measurement, binary searches over sorted range lists, recursive deletion through
 * an okio file system, saving and loading an encrypted Tink keyset in SharedPreferences, and byte
 * escaping. Most functions stand alone. The only shared state is appContext and instantAppCache,
 * which isInstantApp2 reads and writes together. renderForTextView builds on convertNewlinesToBr,
 * and measureTextHeight builds on dpToPx.
 */
package com.google.android.gms.common.wrappers

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.K0
import androidx.compose.ui.platform.Z
import androidx.compose.ui.text.q

import com.google.android.gms.internal.measurement.h2
import com.google.android.gms.measurement.internal.L1
import com.google.crypto.tink.c
import com.google.crypto.tink.j
import com.google.crypto.tink.proto.N
import com.google.crypto.tink.proto.g0
import com.google.crypto.tink.shaded.protobuf.B
import com.google.crypto.tink.shaded.protobuf.n
import com.mh.readanywhere.database.daos.DownloadDao
import com.landeto.probedecklib.utils.HtmlImageGetter
import com.landeto.probedecklib.utils.StringUtils
import com.newrelic.agent.android.instrumentation.LogInstrumentation

import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.security.GeneralSecurityException

import kotlin.reflect.jvm.internal.impl.descriptors.L
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.f
import kotlin.text.StringsKt

import okio.o
import okio.z

/**
 * Application context whose instant-app answer is held in instantAppCache; within this file both
 * are written only by isInstantApp2.
 */
@JvmField
var appContext: Context? = null

@JvmField
var instantAppCache: Boolean? = null

/**
 * Bounds i to the range from i2 to i3, checking the lower bound first; for example clampFloat(5f,
 * 0f, 3f) returns 3f.
 */
fun clampFloat(i: Float, i2: Float, i3: Float): Float {
    if (i < i2) {
        return i2
    }
    return if (i > i3) i3 else i
}

/**
 * Integer form of clampFloat; clampInt(-2, 0, 10) returns 0, and if i2 > i3 any value below i2
 * still returns i2.
 */
fun clampInt(i: Int, i2: Int, i3: Int): Int {
    if (i < i2) {
        return i2
    }
    return if (i > i3) i3 else i
}

/**
 * True when current equals str2, or when current is wrapped in one outer pair of parentheses whose
 * inner text, after StringsKt.j0, equals str2; for example "(ab)" matches "ab".
 */
fun matchesParenthesized(current: String, str2: String?): Boolean {
    if (current == str2) {
        return true
    }
    // An empty current that did not equal str2 yields false.
    if (current.length != 0) {
        val charArray = current.toCharArray()
        var i = 0
        var i2 = 0
        for (c in charArray) {
            val i3 = i + 1
            if (i == 0 && c != '(') {
                return false
            }
            if (c == '(') {
                i2++
            } else if (c == ')' && (--i2 == 0) && i != current.length - 1) {
                return false
            }
            i = i3
        }
        // Unbalanced input such as "((a)" ends with depth 1 and is rejected.
        if (i2 == 0) {
            return StringsKt.j0(current.substring(1, current.length - 1)).toString() == str2
        }
        return false
    }
    return false
}

/**
 * Empties the contents of path but leaves path itself; a missing path returns quietly, and a child
 * for which e(child).c is set is recursed into before it is deleted.
 */
fun deleteRecursively(fileSystem: o, path: z) {
    val children = try {
        fileSystem.d(path)
    } catch (ignorable: FileNotFoundException) {
        // Nothing to delete when the directory is missing
        return
    }
    // Only the first failure is kept, so every remaining child is still tried before that
    // exception is rethrown.
    var exc: IOException? = null
    for (child in children) {
        try {
            if (fileSystem.e(child).c) {
                deleteRecursively(fileSystem, child)
            }
            fileSystem.a(child)
        } catch (e: IOException) {
            if (exc == null) {
                exc = e
            }
        }
    }
    if (exc != null) {
        throw exc
    }
}

/**
 * Scales by the system display density and truncates toward zero; 5 at density 1.5 gives 7.5,
 * which becomes 7.
 */
fun dpToPx(i: Int): Int {
    val dpToPx: Float = (i.toFloat() * Resources.getSystem().displayMetrics.density)
    return dpToPx.toInt()
}

/**
 * Binary search over a list sorted by non-overlapping half-open ranges [b, c). Returns the index
 * containing i, or -(insertion point + 1). With [0,5),[5,9), i=6 returns 1, and i=12 returns -3.
 */
fun findRangeIndex(i: Int, list: List<q>): Int {
    var low = 0
    var high = list.size - 1
    while (low <= high) {
        val mid = (low + high) ushr 1
        val midVal = list.get(mid)

        val comparison = if (midVal.b > i) {
            1 // Should be located to the left of (before) the middle
        } else if (midVal.c <= i) {
            -1 // Should be located to the right of (after) the middle
        } else {
            0
        }

        if (comparison < 0) {
            low = mid + 1
        } else if (comparison > 0) {
            high = mid - 1
        } else {
            return mid // Located exactly at the middle
        }
    }
    // Always at most -1, so a miss can never be confused with a hit at index 0.
    return -(low + 1) // Not located within the range
}

/**
 * Same search as findRangeIndex, using the range [d_3, e) instead of [b, c).
 */
fun findRangeIndexByEnd(i: Int, list: List<q>): Int {
    var low = 0
    var high = list.size - 1
    while (low <= high) {
        val mid = (low + high) ushr 1
        val midVal = list.get(mid)

        val comparison = if (midVal.d_3 > i) {
            1 // Should be located to the left of (before) the middle
        } else if (midVal.e <= i) {
            -1 // Should be located to the right of (after) the middle
        } else {
            0
        }

        if (comparison < 0) {
            low = mid + 1
        } else if (comparison > 0) {
            high = mid - 1
        } else {
            return mid // Located exactly at the middle
        }
    }
    return -(low + 1) // Not located within the range
}

/**
 * Puts each element on its own line between newline boundaries, passes the result through
 * StringsKt.E, and closes with "},"; an empty collection gives only " }".
 */
fun formatCollection(collection: Collection<*>): String {
    return if (!collection.isEmpty()) {
        StringsKt.E(collection.joinToString(separator = ",\n", prefix = "\n", postfix = "\n")) + "},"
    } else {
        " }"
    }
}

/**
 * Breadth-first walk from view that returns the root and every descendant whose id equals i, or
 * every view when i is negative. A null view throws when i >= 0, and yields [null] otherwise.
 */
fun findViewsById(i: Int, view: View?): ArrayList<View?> {
    val arrayList = ArrayList<View?>()
    val arrayList2 = ArrayList<View?>()
    arrayList2.add(view)
    while (!arrayList2.isEmpty()) {
        // Taking from the front keeps FIFO order, so parents are listed before their children.
        val removeAt = arrayList2.removeAt(0)
        if (i < 0 || removeAt!!.getId() == i) {
            arrayList.add(removeAt)
        }
        if (removeAt is ViewGroup) {
            val viewGroup = removeAt as ViewGroup
            for (i2 in 0..<viewGroup.getChildCount()) {
                arrayList2.add(viewGroup.getChildAt(i2))
            }
        }
    }
    return arrayList
}

fun f.getClassId(i: Int): kotlin.reflect.jvm.internal.impl.name.b {
    return kotlin.reflect.jvm.internal.impl.name.b.e(
        P(i),
        v0(i)
    )
}

fun getDrawable(i: Int, context: Context?): Drawable? {
    return K0.b().c(i, context)
}

/**
 * Measures a throwaway TextView with 12dp padding on each side. The text size is set in pixels
 * (unit 0). Int.MIN_VALUE is the AT_MOST mode, so width caps the wrapping, and the height spec is
 * UNSPECIFIED. The result therefore includes padding.
 */
fun measureTextHeight(width: Int, text: String, textSizeRes: Int, context: Context): Int {
    val textView = TextView(context)
    textView.setText(text as CharSequence?, TextView.BufferType.SPANNABLE)
    val dpToPx = dpToPx(12)
    textView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx)
    textView.setTextSize(0, context.getResources().getDimension(textSizeRes))
    textView.measure(
        View.MeasureSpec.makeMeasureSpec(width, Int.MIN_VALUE),
        View.MeasureSpec.makeMeasureSpec(0, 0)
    )
    return textView.measuredHeight
}

fun f.getNameOf(i: Int): kotlin.reflect.jvm.internal.impl.name.f {
    return kotlin.reflect.jvm.internal.impl.name.f.d(
        q0(i)
    )
}

/**
 * Null or empty input returns null rather than an empty string; line breaks become <br /> so HTML
 * parsing keeps them.
 */
fun convertNewlinesToBr(str: String?): String? {
    if (TextUtils.isEmpty(str as CharSequence?)) {
        return null
    }
    return str!!.replace("\n", "<br />")
}

// The result is cached for the last application context seen.
@Synchronized
fun isInstantApp2(context: Context): Boolean {
    var isInstantApp: Boolean
    val applicationContext = context.applicationContext
    // The cache is reused only for the identical application context instance (!==) with a value
    // present; otherwise PackageManager is queried again.
    if (appContext == null || instantAppCache == null || appContext !== applicationContext) {
        // Cleared first so that if the query throws, the next call finds null and queries again
        // rather than reusing a stale answer.
        instantAppCache = null
        isInstantApp = applicationContext.packageManager.isInstantApp
        instantAppCache = isInstantApp
        appContext = applicationContext
    } else {
        isInstantApp = instantAppCache!!
    }
    return isInstantApp
}

fun L.hasNoGetter(): Boolean {
    return getter == null
}

/**
 * Signed bytes above -65 are 0..127 and -64..-1 (0xC0..0xFF); false only for -128..-65, the
 * 0x80..0xBF range that UTF-8 uses for continuation bytes.
 */
fun isUtf8LeadByte(b: Byte): Boolean {
    return b > -65
}

@Throws(IOException::class, GeneralSecurityException::class)
fun readKeyset(
    keysetReader: c,
    masterKey: com.google.crypto.tink.integration.android.b,
    associatedData: ByteArray
): L1 {
    // Requires keysetReader.b to be a ByteArrayInputStream; the cast throws otherwise. The finally
    // block closes it even when parsing fails.
    val `is` = keysetReader.b as ByteArrayInputStream
    val parseFrom: N
    try {
        parseFrom = N.D(`is`, n.a())
    } finally {
        `is`.close()
    }
    if (parseFrom.B().size() == 0) {
        throw GeneralSecurityException("empty keyset")
    }
    val keyset = try {
        // The stored bytes are passed through masterKey.b with the same associatedData used when
        // saving; a mismatch or protobuf parse error (B) surfaces as GeneralSecurityException.
        val decrypted = g0.H(masterKey.b(parseFrom.B().f(), associatedData), n.a())
        if (decrypted == null || decrypted.C() <= 0) {
            throw GeneralSecurityException("empty keyset")
        }
        decrypted
    } catch (e2: B) {
        throw GeneralSecurityException("invalid keyset, corrupted key material")
    }
    return L1.t(keyset)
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
    val fromHtml: Spanned =
        Html.fromHtml(convertNewlinesToBr(decodeNCR), 0, HtmlImageGetter(), null)
    // Wraps the Spanned only when fromHtml did not already return a builder, because delete is
    // needed below.
    val spannableStringBuilder =
        if (fromHtml is SpannableStringBuilder) fromHtml as SpannableStringBuilder else SpannableStringBuilder(
            fromHtml
        )
    // Leading and trailing newlines are counted on a plain copy and then deleted from the builder,
    // so spans on the remaining text survive. For "\n\nHi\n", i2 is 2 and i3 is 1, leaving "Hi";
    // all-newline input becomes empty.
    var string = spannableStringBuilder.toString()
    var i2 = 0
    while (string.startsWith("\n")) {
        string = string.substring(1)
        i2++
    }
    var i3 = 0
    while (string.endsWith("\n")) {
        string = Z.b(1, 0, string)
        i3++
    }
    // The second delete's arguments are evaluated after the first delete runs, so length already
    // excludes the i2 removed characters.
    return spannableStringBuilder.delete(0, i2).delete(
        spannableStringBuilder.length - i3,
        spannableStringBuilder.length
    )
}

/**
 * Counterpart of readKeyset: the keyset bytes go through masterKey.a with associatedData and are
 * stored in N alongside j.a(keyset). The encoded result is committed under the key keysetWriter.A.
 */
@Throws(IOException::class, GeneralSecurityException::class)
fun saveKeyset(
    keysetHandle: L1,
    keysetWriter: com.google.crypto.tink.integration.android.d,
    masterKey: com.google.crypto.tink.integration.android.b,
    associatedData: ByteArray
) {
    val keyset = keysetHandle.v()
    val encryptedKeyset = masterKey.a(keyset.e(), associatedData)
    val builder = N.C()
    val encryptedValue = com.google.crypto.tink.shaded.protobuf.h.c(
        0,
        encryptedKeyset.size,
        encryptedKeyset
    )
    builder.e()
    N.z(builder.s as N, encryptedValue)
    val keysetInfo = j.a(keyset)
    builder.e()
    N.A(builder.s as N, keysetInfo)
    val serialized = DownloadDao.encodeToString((builder.b() as N).e())
    // commit() writes synchronously and reports failure as false, which is turned into an
    // IOException.
    val committed = (keysetWriter.s as SharedPreferences.Editor).putString(keysetWriter.A as String, serialized).commit()
    if (!committed) {
        throw IOException("Failed to write to SharedPreferences")
    }
}

/**
 * Escapes bytes as text: 34, 39 and 92 (double quote, apostrophe, backslash) get a backslash,
 * 7..13 get letter escapes, and other bytes outside 32..126 become three octal digits.
 */
fun escapeBytes(bytes: h2): String {
    val sb = StringBuilder(bytes.c())
    for (i in 0..<bytes.c()) {
        val byteValue = bytes.a(i)
        if (byteValue.toInt() == 34) {
            sb.append("\\\"")
        } else if (byteValue.toInt() == 39) {
            sb.append("\\'")
        } else if (byteValue.toInt() != 92) {
            when (byteValue.toInt()) {
                7 -> sb.append("\\a")
                8 -> sb.append("\\b")
                9 -> sb.append("\\t")
                10 -> sb.append("\\n")
                11 -> sb.append("\\v")
                12 -> sb.append("\\f")
                13 -> sb.append("\\r")
                else -> if (byteValue.toInt() < 32 || byteValue > 126) {
                    sb.append('\\')
                    // The masks keep negative bytes correct: byte -1 gives digits 3, 7, 7, so
                    // "\377", and byte 0 gives "\000".
                    sb.append((((byteValue.toInt() ushr 6) and 3) + 48).toChar())
                    sb.append((((byteValue.toInt() ushr 3) and 7) + 48).toChar())
                    sb.append(((byteValue.toInt() and 7) + 48).toChar())
                } else {
                    sb.append(byteValue.toInt().toChar())
                }
            }
        } else {
            sb.append("\\\\")
        }
    }
    return sb.toString()
}
