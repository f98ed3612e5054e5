/*
 * Acts as one class behind many single-method interfaces, with the constructor's kind picking
 * which branch a call takes. Only a, c and g switch on kind; apply, b, d, e and f behave the same
 * for every kind. The branches cover routing transition callbacks, turning work records into info
 * objects, swapping one shape type, building Tink AEAD primitives from typed keys, building a KMS
 * key template, and a signed piecewise curve on doubles. No state is shared between calls besides
 * the immutable kind.
 */
package androidx.compose.animation.core

import androidx.compose.ui.platform.V
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.crypto.tink.proto.a0
import com.google.crypto.tink.proto.b0
import com.google.crypto.tink.proto.o0
import com.google.crypto.tink.proto.t0
import com.mh.readanywhere.database.daos.videolist.VideoListEntryDao
import java.security.GeneralSecurityException
import java.security.Provider
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Shared implementation of several single-method interfaces; [kind] selects the behaviour.
 */
class t(@JvmField val kind: Int) : s, androidx.compose.ui.graphics.colorspace.i, androidx.transition.F,
    androidx.arch.core.util.a<Any?, Any?>, com.google.android.datatransport.g, com.google.android.material.shape.n,
    com.google.android.material.textfield.w, com.google.crypto.tink.internal.E<_COROUTINE.b, Any>,
    com.google.crypto.tink.internal.z<com.google.crypto.tink.i, com.google.crypto.tink.internal.J> {

    private fun discard(value: com.google.crypto.tink.f) {}

    /**
     * Kinds 6 to 9 each pick one listener callback, and every other kind, including 0, falls
     * through to onTransitionResume. Pause and cancel drop isReversed.
     */
    override fun a(listener: androidx.transition.E, transition: androidx.transition.G, isReversed: Boolean) {
        when (kind) {
            6 -> listener.onTransitionStart(transition, isReversed)
            7 -> listener.onTransitionEnd(transition, isReversed)
            8 -> listener.onTransitionCancel(transition)
            9 -> listener.onTransitionPause(transition)
            else -> listener.onTransitionResume(transition)
        }
    }

    /**
     * Maps each record in the list to one androidx.work.L, keeping order and size. A null list
     * yields null, and an empty list yields an empty list.
     */
    override fun apply(input: Any?): Any? {
        val input = input as List<androidx.work.impl.model.o>?
        if (input != null) {
            val arrayList = ArrayList<Any?>(input.size)
            for (info in input) {
                // Takes the first entry of q, or androidx.work.j.b when q is empty, so an empty
                // list never throws.
                val state = if (info.q.isEmpty()) androidx.work.j.b else info.q[0]
                val uuidFromString = UUID.fromString(info.a)
                val set = HashSet(info.p)
                val initialDelay = info.e
                // Periodicity is built only when e is nonzero. A zero e gives null, and the same
                // test feeds isPeriodic below.
                val periodicity = if (initialDelay != 0L) androidx.work.J(initialDelay, info.f) else null
                val enqueued = androidx.work.K.ENQUEUED
                val state1 = info.b
                val runAttemptCount = info.h
                val backoffDelayDuration = info.d
                val nextScheduleTimeOverride: Long
                when {
                    // The run time is computed only for ENQUEUED records. Any other state gets
                    // Long.MAX_VALUE.
                    state1 == enqueued -> {
                        // Read only for its side effect of loading the holder class.
                        val workInfoMapper: t = androidx.work.impl.model.p.z
                        // This is backed off only after at least one attempt. For example,
                        // runAttemptCount 0 gives false even when the record is enqueued.
                        val isBackedOff = state1 == enqueued && runAttemptCount > 0
                        val isPeriodic = initialDelay != 0L
                        nextScheduleTimeOverride = VideoListEntryDao.calculateNextRunTime(
                            isBackedOff, runAttemptCount, info.i, info.j, info.k, info.l, isPeriodic,
                            backoffDelayDuration, info.f, initialDelay, info.n,
                        )
                    }
                    else -> nextScheduleTimeOverride = Long.MAX_VALUE
                }
                val constraints = info.g
                val output = info.c
                val stopReason = info.o
                val generation = info.m
                arrayList.add(
                    androidx.work.L(
                        uuidFromString, state1, set, output, state, runAttemptCount, generation, constraints,
                        backoffDelayDuration, periodicity, nextScheduleTimeOverride, stopReason,
                    )
                )
            }
            return arrayList
        }
        return null
    }

    /**
     * Only shapes of type shape.a are replaced, by a new shape.c built from their a field. Any
     * other shape, including null, comes back as the same reference.
     */
    override fun b(shape: com.google.android.material.shape.d?): com.google.android.material.shape.d? {
        val carouselFlag = MaskableFrameLayout.x0
        if (shape is com.google.android.material.shape.a) {
            return com.google.android.material.shape.c(shape.a)
        }
        return shape
    }

    /**
     * Turns a typed key into a primitive based on kind. Kinds 21 to 27 each cast the key to their
     * own key class, and any other kind takes the last branch, so a key of the wrong class fails
     * with ClassCastException.
     */
    override fun c(key: _COROUTINE.b): Any {
        when (kind) {
            21 -> {
                key as com.google.crypto.tink.internal.l
                var serialization = key.a
                com.google.crypto.tink.internal.l.q(serialization)
                // The registry is looked up by serialization.a and asked to build from
                // serialization.c, giving the inner AEAD that is then wrapped with a prefix.
                var aead = com.google.crypto.tink.internal.e.d.a(com.google.crypto.tink.a::class.java, serialization.a)
                    .a(serialization.c) as com.google.crypto.tink.a
                var prefixType: t0 = serialization.e
                var ordinal = prefixType.ordinal
                var currentSerialization = key.a
                val prefix: ByteArray
                // The prefix comes from the ordinal of the output prefix type. Ordinal 1 uses v.b
                // with the id f, 2 and 4 use v.a with that id, and 3 uses the constant v.a.
                // Ordinal 0 and anything above 4 throw.
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal == 3) {
                            prefix = com.google.crypto.tink.internal.v.a.b()
                        } else if (ordinal != 4) {
                            throw GeneralSecurityException("unknown output prefix type " + prefixType)
                        } else {
                            prefix = com.google.crypto.tink.internal.v.a(currentSerialization.f).b()
                        }
                    } else {
                        prefix = com.google.crypto.tink.internal.v.a(currentSerialization.f).b()
                    }
                } else {
                    prefix = com.google.crypto.tink.internal.v.b(currentSerialization.f).b()
                }
                return com.google.crypto.tink.aead.e(aead, prefix)
            }
            22 -> {
                key as com.google.crypto.tink.aead.g
                var parameters = key.a
                // The first component is built from key.b's bytes together with parameters.c.
                var ctrCipher = com.google.crypto.tink.subtle.a((key.b.s as com.google.crypto.tink.util.a).b(), parameters.c)
                // The Mac algorithm name is parameters.f appended to "HMAC", and the key spec is
                // labelled "HMAC" no matter which hash is used.
                var str = "HMAC" + parameters.f
                var hmacKey = (key.c.s as com.google.crypto.tink.util.a).b()
                var secretKeySpec = SecretKeySpec(hmacKey, "HMAC")
                var mac = com.google.crypto.tink.subtle.m(str, secretKeySpec)
                // The same tag size goes to both the Mac wrapper and the composite, so the two
                // agree on tag length.
                var tagSize = parameters.d
                var prfMac = com.google.crypto.tink.subtle.n(mac, tagSize)
                var prefix = key.d.b()
                return com.google.crypto.tink.subtle.f(ctrCipher, prfMac, tagSize, prefix)
            }
            23 -> {
                key as com.google.crypto.tink.aead.m
                var cipherHolder: V = com.google.crypto.tink.subtle.b.e
                // Fails before any key material is read when t.b(1) is false.
                if (!androidx.work.impl.t.b(1)) {
                    throw GeneralSecurityException("Can not use AES-EAX in FIPS-mode.")
                }
                var parameters = key.a
                // Only 16-byte tags are accepted. The IV size is passed through unchecked.
                if (parameters.c != 16) {
                    throw GeneralSecurityException("AesEaxJce only supports 16 byte tag size, not " + parameters.c)
                }
                var keyBytes = (key.b.s as com.google.crypto.tink.util.a).b()
                var prefix = key.c.b()
                var ivSize = parameters.b
                return com.google.crypto.tink.subtle.b(keyBytes, ivSize, prefix)
            }
            24 -> {
                key as com.google.crypto.tink.aead.p
                // The IV size is checked first, so a key with both sizes wrong reports only the
                // IV.
                if (key.a.b != 12) {
                    throw GeneralSecurityException("Expected IV Size 12, got " + key.a.b)
                }
                if (key.a.c == 16) {
                    return com.google.crypto.tink.aead.e((key.b.s as com.google.crypto.tink.util.a).b(), key.c)
                }
                throw GeneralSecurityException("Expected tag Size 16, got " + key.a.c)
            }
            25 -> {
                key as com.google.crypto.tink.aead.s
                var cipherHolder: V = com.google.crypto.tink.aead.subtle.a.a
                var cipherFactory = com.google.crypto.tink.aead.internal.m(7)
                var testVector = com.google.crypto.tink.aead.internal.e.d
                // The primitive is built only when the probe on m.f() passes. Otherwise an
                // IllegalStateException is thrown rather than a GeneralSecurityException.
                if (com.google.crypto.tink.aead.internal.e.c(com.google.crypto.tink.aead.internal.m.f())) {
                    return com.google.crypto.tink.aead.internal.e(
                        (key.b.s as com.google.crypto.tink.util.a).b(),
                        key.c.b(),
                        cipherFactory,
                    )
                }
                throw IllegalStateException("Cipher does not implement AES GCM SIV.")
            }
            26 -> {
                key as com.google.crypto.tink.aead.v
                // g.c() is called here only as a probe. If it throws GeneralSecurityException, the
                // key falls back to aead.e with the extra argument 3.
                try {
                    com.google.crypto.tink.aead.internal.g.c()
                } catch (unavailable: GeneralSecurityException) {
                    return com.google.crypto.tink.aead.e(
                        (key.b.s as com.google.crypto.tink.util.a).b(),
                        key.c.b(),
                        3,
                    )
                }
                // On success g.c() is called a second time, and only that Cipher's provider is
                // passed on, pinning the primitive to the same provider.
                val cipher: Cipher = com.google.crypto.tink.aead.internal.g.c()
                val keyBytes = (key.b.s as com.google.crypto.tink.util.a).b()
                val prefix = key.c.b()
                val provider: Provider = cipher.provider
                return com.google.crypto.tink.aead.internal.g(keyBytes, prefix, provider)
            }
            27 -> {
                key as com.google.crypto.tink.aead.B
                // The KMS client is found and used by the same key URI, and key.b supplies the
                // output prefix.
                return com.google.crypto.tink.aead.e(
                    com.google.crypto.tink.g.a(key.a.a).b(key.a.a),
                    key.b.b(),
                )
            }
            else -> {
                key as com.google.crypto.tink.aead.F
                var parameters = key.a
                var dekTemplate = parameters.d
                var keyUri = parameters.b
                var kmsAead = com.google.crypto.tink.g.a(keyUri).b(keyUri)
                var emptyAssociatedData = com.google.crypto.tink.aead.z.d
                // The template bytes are parsed as a b0 message. A protobuf parse error is
                // rethrown as GeneralSecurityException, so callers see one exception type.
                var template: b0 = try {
                    b0.I(
                        com.google.android.gms.dynamite.g.q(dekTemplate),
                        com.google.crypto.tink.shaded.protobuf.n.a(),
                    )
                } catch (parseError: com.google.crypto.tink.shaded.protobuf.B) {
                    throw GeneralSecurityException(parseError)
                }
                // Pairs the parsed template with the remote AEAD, then adds key.b's prefix in the
                // same way as kind 27.
                var envelopeAead = com.google.crypto.tink.aead.z(template, kmsAead)
                return com.google.crypto.tink.aead.e(envelopeAead, key.b.b())
            }
        }
    }

    override fun d(value: Float): Float {
        return value
    }

    /**
     * Builds a key template for the fixed KMS type URL. The template value is an o0 message
     * holding parameters.a, serialized to bytes, and the output prefix is taken from
     * E.a(parameters.b).
     */
    override fun e(parameters: com.google.crypto.tink.i): com.google.crypto.tink.internal.J {
        parameters as com.google.crypto.tink.aead.C
        val keyTemplate: a0 = b0.G()
        keyTemplate.i("type.googleapis.com/google.crypto.tink.KmsAeadKey")
        val formatBuilder: com.google.crypto.tink.shaded.protobuf.t = o0.C()
        var str = parameters.a
        // e() is called on the builder before its field is written through s, and the built
        // message is then serialized into the template value.
        formatBuilder.e()
        o0.z(formatBuilder.s as o0, str)
        keyTemplate.j((formatBuilder.b() as o0).f())
        keyTemplate.h(com.google.crypto.tink.aead.E.a(parameters.b))
        var template = keyTemplate.b() as b0
        return com.google.crypto.tink.internal.J.a(template)
    }

    override fun f(exception: Exception?) {}

    /**
     * Kinds 1 and 2 apply opposite piecewise curves, and any other kind returns the input
     * unchanged. Each works on the magnitude and restores the sign with copySign, so negative
     * inputs mirror positive ones.
     */
    override fun g(value: Double): Double {
        when (kind) {
            1 -> {
                var magnitude = kotlin.math.abs(value)
                val divisor: Double
                // Above the threshold, kind 1 raises to the power 1/2.4, subtracts the offset and
                // divides by the scale. Below it, the input is divided by the linear slope.
                // Tracing 0.214 gives about 0.526, minus 0.0521 is 0.474, and divided by 0.948
                // that is 0.5, which undoes kind 2.
                if (magnitude >= 0.0031308049535603718) {
                    magnitude = Math.pow(magnitude, 0.4166666666666667) - 0.05213270142180095
                    divisor = 0.9478672985781991
                } else {
                    divisor = 0.07739938080495357
                }
                return Math.copySign(magnitude / divisor, value)
            }
            2 -> {
                val magnitude = kotlin.math.abs(value)
                return Math.copySign(
                    if (magnitude >= 0.04045) Math.pow((0.9478672985781991 * magnitude) + 0.05213270142180095, 2.4)
                    else magnitude * 0.07739938080495357,
                    value,
                )
            }
            else -> return value
        }
    }
}
