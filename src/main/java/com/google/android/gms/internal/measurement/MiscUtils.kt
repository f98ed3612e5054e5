/*
 * Collects standalone helpers: 32-bit little-endian byte conversion and a Poly1305 authenticator
 * built on it, packing two non-negative ints into one Long, helpers that create, combine and block
 * on com.google.android.gms.tasks objects, Bundle readers that branch at API level 34, loading
 * Kotlin built-in metadata from a stream after a version check, and ContentResolver lookups that
 * close their cursor through closeQuietly. The task helpers form one flow. completedTask,
 * failedTask and submitTask produce q instances, whenAllList and whenAllArray combine them, and
 * awaitTask and awaitTaskTimeout block and then unwrap through getTaskResult. The only shared
 * state is the mutable global workImplInstance.
 */
package com.google.android.gms.internal.measurement

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.util.Log

import com.mh.readanywhere.database.daos.BuiltInsVersionReader

import java.io.InputStream
import java.io.Serializable
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

@JvmField
var workImplInstance: androidx.work.impl.A? = null

/**
 * Places start in the high 32 bits and end in the low 32 bits. For example, packRange(3, 7) gives
 * 0x0000000300000007.
 */
fun packRange(start: Int, end: Int): Long {
    // A negative start or end makes require throw IllegalArgumentException before anything is
    // packed.
    require(start >= 0) { "start cannot be negative. [start: $start, end: $end]" }
    require(end >= 0) { "end cannot be negative. [start: $start, end: $end]" }
    // the value is not used
    androidx.compose.ui.text.H.c
    return (start.toLong() shl Int.SIZE_BITS) or (end.toLong() and 0xFFFFFFFF)
}

/**
 * Each byte is masked with 0xff before shifting so a signed byte does not sign-extend. The bytes
 * FF 00 00 00 read as 255, not -1. Indexes i through i+3 must lie inside s, or the access throws
 * ArrayIndexOutOfBoundsException.
 */
fun readLeUInt32(i: Int, s: ByteArray): Long =
    (s[i].toLong() and 0xff) or
            ((s[i + 1].toLong() and 0xff) shl 8) or
            ((s[i + 2].toLong() and 0xff) shl 16) or
            ((s[i + 3].toLong() and 0xff) shl 24)

/**
 * Writes only the low 32 bits, least significant byte first, and ignores higher bits. For example,
 * 0x01020304 becomes 04 03 02 01 at dst[offset..offset+3].
 */
fun writeLeUInt32(input: Long, dst: ByteArray, offset: Int) {
    var value = input
    for (i in 0..3) {
        dst[offset + i] = (value and 0xff).toByte()
        value = value shr 8
    }
}

/**
 * Computes a 16-byte Poly1305 tag. The first 16 key bytes form r and the last 16 form s. The
 * accumulator h and r are held as five 26-bit limbs in Longs so that products fit without
 * overflow. An empty message skips the loop, leaving h at zero, so the tag equals s.
 */
public fun poly1305Mac(key: ByteArray, message: ByteArray): ByteArray {
    // Any other key length throws IllegalArgumentException.
    require(key.size == 32) { "The key length in bytes must be 32." }

    // Reading at byte offsets 3, 6, 9 and 12 and shifting by 2, 4, 6 and 8 aligns each limb at bit
    // 26k. The masks keep 26 bits and also clear the bits that Poly1305 clamps in r.
    var r0 = readLeUInt32(0, key)        and 0x03ffffffL
    var r1 = (readLeUInt32(3, key) shr 2) and 0x03ffff03L
    var r2 = (readLeUInt32(6, key) shr 4) and 0x03ffc0ffL
    var r3 = (readLeUInt32(9, key) shr 6) and 0x03f03fffL
    var r4 = (readLeUInt32(12, key) shr 8) and 0x000fffffL
    var h0 = 0L; var h1 = 0L; var h2 = 0L; var h3 = 0L; var h4 = 0L
    // Because 2^130 is congruent to 5 modulo the prime, any product term that wraps past the top
    // limb is folded back by multiplying it by 5. These precomputed values hold that factor.
    var r1x5 = r1 * 5; var r2x5 = r2 * 5; var r3x5 = r3 * 5; var r4x5 = r4 * 5

    // Holds up to 16 message bytes plus one pad byte.
    val buf = ByteArray(17)
    var offset = 0
    while (offset < message.size) {
        val n = minOf(16, message.size - offset)
        message.copyInto(buf, 0, offset, offset + n)
        // The appended 1 adds 2^(8n) to the block. In a full block it sits at buf[16] and enters
        // h4 at shift 24, which is bit 4*26+24 = 128.
        buf[n] = 1
        // A short final block is zero-filled after the pad byte, so bytes from the previous block
        // do not leak into it.
        if (n != 16) Arrays.fill(buf, n + 1, 17, 0.toByte())

        h0 += readLeUInt32(0, buf)        and 0x03ffffffL
        h1 += (readLeUInt32(3, buf) shr 2) and 0x03ffffffL
        h2 += (readLeUInt32(6, buf) shr 4) and 0x03ffffffL
        h3 += (readLeUInt32(9, buf) shr 6) and 0x03ffffffL
        h4 += ((readLeUInt32(12, buf) shr 8) and 0x03ffffffL) or (buf[16].toLong() shl 24)

        // Multiplies h by r modulo the prime. Each d term also takes the bits above 26 from the
        // previous one.
        val d0 = h0*r0 + h1*r4x5 + h2*r3x5 + h3*r2x5 + h4*r1x5
        val d1 = h0*r1 + h1*r0   + h2*r4x5 + h3*r3x5 + h4*r2x5 + (d0 shr 26)
        val d2 = h0*r2 + h1*r1   + h2*r0   + h3*r4x5 + h4*r3x5 + (d1 shr 26)
        val d3 = h0*r3 + h1*r2   + h2*r1   + h3*r0   + h4*r4x5 + (d2 shr 26)
        val d4 = h0*r4 + h1*r3   + h2*r2   + h3*r1   + h4*r0   + (d3 shr 26)

        h4 = d4 and 0x03ffffffL
        // The overflow of d4 beyond the top limb wraps to limb 0 times 5. Its own carry goes into
        // h1 on the line below.
        val carry = (d4 shr 26) * 5 + (d0 and 0x03ffffffL)
        h2 = d2 and 0x03ffffffL
        h3 = d3 and 0x03ffffffL
        h0 = carry and 0x03ffffffL
        h1 = (d1 and 0x03ffffffL) + (carry shr 26)

        offset += 16
    }

    // final reduce
    val g15 = h2 + (h1 shr 26); h2 = g15 and 0x03ffffffL
    // Propagates the remaining carries so that every limb fits in 26 bits. The top carry again
    // re-enters limb 0 times 5.
    val g18 = h3 + (g15 shr 26); h3 = g18 and 0x03ffffffL
    val g20 = h4 + (g18 shr 26); h4 = g20 and 0x03ffffffL
    val g22 = h0 + 5 * (g20 shr 26); h0 = g22 and 0x03ffffffL
    h1 = (h1 and 0x03ffffffL) + (g22 shr 26)

    // g is h + 5 - 2^130. A negative g4 means h was already below the prime, so h is kept;
    // otherwise g, the reduced value, is taken.
    val g0 = h0 + 5
    val g1 = h1 + (g0 shr 26)
    val g2 = h2 + (g1 shr 26)
    val g3 = h3 + (g2 shr 26)
    val g4 = h4 + (g3 shr 26) - 67108864L
    // all ones keeps h, zero takes g
    val mask = g4 shr 63
    // Chooses between h and g with masks instead of a branch.
    val notMask = mask.inv()
    h0 = (h0 and mask) or (g0 and 0x03ffffffL and notMask)
    h1 = (h1 and mask) or (g1 and 0x03ffffffL and notMask)
    h2 = (h2 and mask) or (g2 and 0x03ffffffL and notMask)
    h3 = (h3 and mask) or (g3 and 0x03ffffffL and notMask)
    h4 = (h4 and mask) or (g4 and notMask)

    // Repacks the five 26-bit limbs into four 32-bit words. The shifts 26, 20, 14 and 8 are each
    // limb's bit offset minus 32 times the word index.
    val p0 = h0 or (h1 shl 26)
    val p1 = (h1 shr 6) or (h2 shl 20)
    val p2 = (h2 shr 12) or (h3 shl 14)
    val p3 = (h3 shr 18) or (h4 shl 8)

    // Adds s (key bytes 16 to 31) as a 128-bit number, passing carries word to word. Masking out3
    // drops the final carry, so the sum is taken modulo 2^128.
    val out0 = readLeUInt32(16, key) + (p0 and 0x00ffffffffL)
    val out1 = readLeUInt32(20, key) + (p1 and 0x00ffffffffL) + (out0 shr 32)
    val out2 = readLeUInt32(24, key) + (p2 and 0x00ffffffffL) + (out1 shr 32)
    val out3 = readLeUInt32(28, key) + (p3 and 0x00ffffffffL) + (out2 shr 32) and 0x00ffffffffL

    val result = ByteArray(16)
    writeLeUInt32(out0 and 0x00ffffffffL, result, 0)
    writeLeUInt32(out1 and 0x00ffffffffL, result, 4)
    writeLeUInt32(out2 and 0x00ffffffffL, result, 8)
    writeLeUInt32(out3, result, 12)
    return result
}

/**
 * A coil.size.a returns its own a value. Any other size maps the code from f.d(lastMeasuredValue)
 * to one of two extreme floats.
 */
fun resolveSizeValue(
    size: _COROUTINE.a,
    lastMeasuredValue: Int,
): Float = when (size) {
    is coil.size.a -> size.a
    else -> when (androidx.compose.animation.core.f.d(lastMeasuredValue)) {
        0 -> Float.MIN_VALUE
        1 -> Float.MAX_VALUE
        else -> throw NoWhenBranchMatchedException()
    }
}

/**
 * Returns task.h() when task.j() is true. Otherwise the task must be a q, because the cast throws
 * ClassCastException for any other j. A set d field gives CancellationException, and anything else
 * gives ExecutionException wrapping task.g().
 */
@Throws(ExecutionException::class)
fun getTaskResult(task: com.google.android.gms.tasks.j): Any? {
    if (task.j()) {
        return task.h()
    }
    if ((task as com.google.android.gms.tasks.q).d) {
        throw CancellationException("Task is already canceled")
    }
    throw ExecutionException(task.g())
}

/**
 * Behaves like awaitTask, but the wait is bounded by timeout in timeUnit.
 */
@Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
fun awaitTaskTimeout(task: com.google.android.gms.tasks.j?, timeout: Long, timeUnit: TimeUnit?): Any? {
    com.google.android.gms.common.internal.z.f("Must not be called on the main application thread")
    val myLooper = Looper.myLooper()
    // Also rejects any Looper thread named GoogleApiHandler, not only the main thread.
    if (myLooper != null && Objects.equals(myLooper.getThread().getName(), "GoogleApiHandler")) {
        throw IllegalStateException("Must not be called on GoogleApiHandler thread.")
    }
    com.google.android.gms.common.internal.z.h(task, "Task must not be null")
    com.google.android.gms.common.internal.z.h(timeUnit, "TimeUnit must not be null")
    // When task.i() is already true, the result is unwrapped without registering listeners.
    if (task!!.i()) {
        return getTaskResult(task)
    }
    // The same listener is registered through d, c and a on executor l.b, and the wait is on the
    // CountDownLatch in its s field.
    val latchListener = androidx.dynamicanimation.animation.a(26)
    val executor = com.google.android.gms.tasks.l.b
    task.d(executor, latchListener)
    task.c(executor, latchListener)
    task.a(executor, latchListener)
    // A false return from await means the latch did not reach zero within the timeout.
    if (!(latchListener.s as CountDownLatch).await(timeout, timeUnit)) {
        throw TimeoutException("Timed out waiting for Task")
    } else {
        return getTaskResult(task)
    }
}

/**
 * An empty vararg yields a completed task holding an empty list. Otherwise the tasks go through
 * whenAllList, and its result is passed to f on executor l.a with an o built from the same list.
 */
fun whenAllArray(vararg taskArray: com.google.android.gms.tasks.j): com.google.android.gms.tasks.q {
    if (taskArray.isNotEmpty()) {
        val tasks = taskArray.asList()
        val executor = com.google.android.gms.tasks.l.a
        if (tasks != null && tasks.isNotEmpty()) {
            val taskList = tasks
            return whenAllList(taskList).f(executor, androidx.work.impl.constraints.o(taskList))
        }
        return completedTask(Collections.EMPTY_LIST)
    }
    return completedTask(Collections.EMPTY_LIST)
}

@Suppress("DEPRECATION")
fun getSerializableCompat(bundle: Bundle, key: String?, clazz: Class<*>): Serializable? {
    // On API 34 and later the lookup is delegated to androidx.core.os.a.b. Below that, the
    // deprecated getSerializable is used, and a missing key or a value that is not an instance of
    // clazz gives null.
    return if (Build.VERSION.SDK_INT >= 34) {
        androidx.core.os.a.b(bundle, key, clazz)
    } else {
        val serializable = bundle.getSerializable(key)
        if (!clazz.isInstance(serializable)) null else serializable
    }
}

@Suppress("DEPRECATION")
fun getParcelableCompat(bundle: Bundle, key: String?): Any? {
    // Below API 34, only values that are androidx.activity.result.a instances are returned, and
    // anything else gives null.
    return if (Build.VERSION.SDK_INT >= 34) {
        androidx.core.os.a.a(bundle, key)
    } else {
        val parcelable = bundle.getParcelable<Parcelable>(key)
        if (parcelable !is androidx.activity.result.a) null else parcelable
    }
}

/**
 * Reads a version header and then a protobuf message from the stream and wraps them in a
 * builtins.c. use closes the stream even when parsing throws.
 */
fun deserializeBuiltins(
    fqName: kotlin.reflect.jvm.internal.impl.name.c,
    storageManager: kotlin.reflect.jvm.internal.impl.storage.l?,
    module: kotlin.reflect.jvm.internal.impl.descriptors.y,
    stream: InputStream?
): kotlin.reflect.jvm.internal.impl.serialization.deserialization.builtins.c {
    val ourVersion = kotlin.reflect.jvm.internal.impl.metadata.builtins.a.f
    val (proto, version) = stream.use { builtinsData ->
        val readVersion = BuiltInsVersionReader.readFrom(builtinsData)
        // When the read b is 0, it must match ours being 0 and c must be equal. Otherwise b must
        // be equal and the read c may not exceed ours. For example, with ours at b=1 and c=4, a
        // read of 1/3 passes and a read of 1/5 fails.
        val compatible: Boolean = if (readVersion.b == 0) {
            ourVersion.b == 0 && readVersion.c == ourVersion.c
        } else {
            readVersion.b == ourVersion.b && readVersion.c <= ourVersion.c
        }
        val builtIns: kotlin.reflect.jvm.internal.impl.metadata.E? = if (compatible) {
            val registry = kotlin.reflect.jvm.internal.impl.protobuf.h()
            kotlin.reflect.jvm.internal.impl.metadata.builtins.b.a(registry)
            val parser = kotlin.reflect.jvm.internal.impl.metadata.E.z0
            val input = kotlin.reflect.jvm.internal.impl.protobuf.f(builtinsData)
            val parsed = parser.a(input, registry) as kotlin.reflect.jvm.internal.impl.protobuf.v
            try {
                // If this throws, the partly parsed message is attached to the exception's f field
                // before it is rethrown.
                input.a(0)
            } catch (e: kotlin.reflect.jvm.internal.impl.protobuf.r) {
                e.f = parsed
                throw e
            }
            kotlin.reflect.jvm.internal.impl.protobuf.c.b(parsed)
            parsed as kotlin.reflect.jvm.internal.impl.metadata.E
        } else {
            null
        }
        builtIns to readVersion
    }
    // An incompatible version leaves proto null, and that becomes UnsupportedOperationException
    // naming both versions.
    if (proto == null) {
        throw UnsupportedOperationException(
            "Kotlin built-in definition format version is not supported: " +
                    "expected $ourVersion, actual $version. Please update Kotlin"
        )
    }
    return kotlin.reflect.jvm.internal.impl.serialization.deserialization.builtins.c(
        fqName,
        storageManager,
        module,
        proto,
        version as kotlin.reflect.jvm.internal.impl.metadata.builtins.a
    )
}

/**
 * A null or empty list yields a task already completed with null. Every element is checked for
 * null before any listener is attached, so a null element throws NullPointerException and nothing
 * is registered.
 */
fun whenAllList(tasks: List<com.google.android.gms.tasks.j?>?): com.google.android.gms.tasks.q {
    if (tasks == null || tasks.isEmpty()) {
        return completedTask(null)
    }
    for (task in tasks) {
        if (task == null) {
            throw NullPointerException("null tasks are not accepted")
        }
    }
    val taskCompletionSource = com.google.android.gms.tasks.q()
    // One m listener, sized to the number of tasks and holding the shared q, is registered on
    // every task through d, c and a.
    val listener = com.google.android.gms.tasks.m(tasks.size, taskCompletionSource)
    for (task2 in tasks) {
        val executor = com.google.android.gms.tasks.l.b
        task2!!.d(executor, listener)
        task2.c(executor, listener)
        task2.a(executor, listener)
    }
    return taskCompletionSource
}

fun completedTask(result: Any?): com.google.android.gms.tasks.q {
    val taskSource = com.google.android.gms.tasks.q()
    // The q is completed with result before it is returned.
    taskSource.m(result)
    return taskSource
}

/**
 * Returns the q at once. The runnable b holds both taskSource and callable and runs on the given
 * executor.
 */
fun submitTask(executor: Executor?, callable: Callable<*>?): com.google.android.gms.tasks.q {
    com.google.android.gms.common.internal.z.h(executor, "Executor must not be null")
    val taskSource = com.google.android.gms.tasks.q()
    executor!!.execute(com.google.android.material.behavior.b(taskSource, callable))
    return taskSource
}

/**
 * Must run on a background thread that is not named GoogleApiHandler. Otherwise it blocks with no
 * time limit until the latch opens, and throws InterruptedException if the thread is interrupted.
 */
fun awaitTask(task: com.google.android.gms.tasks.j?): Any? {
    com.google.android.gms.common.internal.z.f("Must not be called on the main application thread")
    val myLooper = Looper.myLooper()
    if (myLooper != null && Objects.equals(myLooper.getThread().getName(), "GoogleApiHandler")) {
        throw IllegalStateException("Must not be called on GoogleApiHandler thread.")
    }
    com.google.android.gms.common.internal.z.h(task, "Task must not be null")
    if (task!!.i()) {
        return getTaskResult(task)
    }
    val latchListener = androidx.dynamicanimation.animation.a(26)
    val executor = com.google.android.gms.tasks.l.b
    task.d(executor, latchListener)
    task.c(executor, latchListener)
    task.a(executor, latchListener)
    (latchListener.s as CountDownLatch).await()
    return getTaskResult(task)
}

fun failedTask(exception: Exception?): com.google.android.gms.tasks.q {
    val taskSource = com.google.android.gms.tasks.q()
    // The q is completed through l with exception before it is returned.
    taskSource.l(exception)
    return taskSource
}

// bit 1 of defaultsMask resets allowFlexible, bit 2 clears the second flag, bit 4 drops the descriptor
fun createJavaTypeAttributes(
    usage: Int,
    allowFlexible: Boolean,
    descriptor: kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.J?,
    defaultsMask: Int
): kotlin.reflect.jvm.internal.impl.load.java.lazy.types.a {
    // For example, defaultsMask 5 forces flexible to false, keeps notDefaulted true and drops the
    // owner, so visited becomes null.
    val flexible = if ((defaultsMask and 1) != 0) false else allowFlexible
    val notDefaulted = (defaultsMask and 2) == 0
    var owner = descriptor
    if ((defaultsMask and 4) != 0) {
        owner = null
    }
    com.squareup.picasso.o.u(usage, "<this>")
    // visited is a one-element set holding the owner, or null when there is no owner.
    val visited: Set<kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.J>? =
        if (owner != null) setOf(owner) else null
    return kotlin.reflect.jvm.internal.impl.load.java.lazy.types.a(usage, notDefaulted, flexible, visited, 34)
}

fun isBuiltinSetClass(descriptor: kotlin.reflect.jvm.internal.impl.descriptors.e): Boolean {
    // Returns true only when resolve.e.l accepts the descriptor and the f() of its class id is in
    // builtins.d.a. A null class id passes null to contains.
    if (kotlin.reflect.jvm.internal.impl.resolve.e.l(descriptor)) {
        val builtinSetClassNames = kotlin.reflect.jvm.internal.impl.builtins.d.a
        val classId = kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.d.f(descriptor)
        if (builtinSetClassNames.contains(classId?.f())) {
            return true
        }
    }
    return false
}

/**
 * Reads the given column from the first row. A row with no value in that column gives null. Any
 * exception, including a null cursor failing at !!, is logged and gives null. The finally block
 * closes the cursor in every case.
 */
fun Context.queryDisplayName(documentUri: Uri, column: String): String? {
    var cursor: Cursor? = null
    return try {
        cursor = contentResolver.query(documentUri, arrayOf(column), null, null, null)
        if (cursor!!.moveToFirst() && !cursor.isNull(0)) {
            cursor.getString(0)
        } else {
            null
        }
    } catch (e: Exception) {
        Log.w("DocumentFile", "Failed query: $e")
        null
    } finally {
        closeQuietly(cursor)
    }
}

/**
 * A null cursor is ignored. RuntimeException is rethrown, and other exceptions from close are
 * swallowed.
 */
fun closeQuietly(closeable: Cursor?) {
    if (closeable != null) {
        try {
            closeable.close()
        } catch (e: RuntimeException) {
            throw e
        } catch (unused: Exception) { }
    }
}

/**
 * Returns true when the query yields at least one row. A null cursor or a failed query is logged
 * and gives false, and the cursor is closed either way.
 */
fun Context.hasDocumentId(documentUri: Uri): Boolean {
    val resolver = this.contentResolver
    var cursor: Cursor? = null
    return try {
        cursor = resolver.query(documentUri, arrayOf("document_id"), null, null, null)
        cursor!!.count > 0
    } catch (e: Exception) {
        Log.w("DocumentFile", "Failed query: $e")
        false
    } finally {
        closeQuietly(cursor)
    }
}
