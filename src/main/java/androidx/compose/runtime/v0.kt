/*
 * Bundles many unrelated zero-argument bodies behind one function object: the constructor stores a
 * selector and two captured values, and invoke casts those values to the types the chosen branch
 * needs, then runs it. Kinds 0 to 3 walk packed slot tables, modifier-node chains and ruler
 * callbacks. Kinds 4 to 6 forward to a view or a window-layout adapter, or run a block and then
 * resume a coroutine. Kinds 7 to 19 build or look up objects from kotlin.reflect's internal
 * descriptor packages, and any other kind maps the elements of a lazily held list. invoke stores
 * nothing between calls, and a captured value of the wrong type fails with ClassCastException at
 * its cast.
 */
package androidx.compose.runtime

import android.view.KeyEvent
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.AndroidComposeView
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Lambda

// Several lambdas merged into one class; [kind] picks the body that runs.
class v0(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Lambda<Any?>(0), () -> Any? {
    /**
     * The casts are unchecked because first and second are typed Any?; each branch relies on its
     * kind being paired at construction with matching captures.
     */
    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
    override fun invoke(): Any? = when (kind) {
        // Visits every occupied key of a packed set: each long in metadata holds eight one-byte
        // entries, and the key for byte j of word i sits at keys[i * 8 + j].
        0 -> {
            val set: androidx.collection.L = first as androidx.collection.G
            val keys = set.b
            val metadata = set.a_4
            // The final metadata word is never scanned as a group; with a metadata size of 3, last
            // is 1, so only words 0 and 1 are visited.
            val last = metadata.size - 2
            // An empty or one-word metadata array gives a negative last, so no key is visited.
            if (last >= 0) {
                var i = 0
                while (true) {
                    val slot = metadata[i]
                    // Only words that fail this whole-word test are scanned byte by byte; a word
                    // that passes holds no entry below 128 and is skipped without reading its
                    // bytes.
                    if ((((slot.inv() shl 7) and slot) and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                        // The sign trick yields 8 for every word before last and 7 for the last
                        // one: with i = 1 and last = 1, (0).inv() is -1, and ushr 31 gives 1.
                        val slots = 8 - ((i - last).inv().ushr(31))
                        var slotIndex = 0
                        var rest = slot
                        while (slotIndex < slots) {
                            // A byte below 128 marks a used slot, and its key is handed to
                            // second's t; the low byte is tested and then shifted away, so entries
                            // are read from lowest to highest.
                            if ((rest and 0xFFL) < 128L) (second as v).t(keys[(i shl 3) + slotIndex])
                            rest = rest shr 8
                            slotIndex++
                        }
                        // Only the last word has fewer than eight entries, so reaching it ends the
                        // scan even before the i == last check.
                        if (slots != 8) break
                    }
                    if (i == last) break
                    i++
                }
            }
            Unit
        }
        1 -> {
            (first as kotlin.jvm.internal.x<androidx.compose.ui.focus.j>).f = (second as androidx.compose.ui.focus.r).s()
            Unit
        }
        // Walks from chain.e through parent links and applies semantics for every node whose kind
        // set has bit 8; the whole walk is skipped when chain.f's aggregate child kind set lacks
        // that bit.
        2 -> {
            val chain = (first as LayoutNode).G0
            if (((chain.f as androidx.compose.ui.n).`getAggregateChildKindSet$ui_release`() and 8) != 0) {
                var node: androidx.compose.ui.n? = chain.e as androidx.compose.ui.node.q0
                while (node != null) {
                    if ((node.`getKindSet$ui_release`() and 8) != 0) {
                        var current: androidx.compose.ui.n? = node
                        var candidates: androidx.compose.runtime.collection.d<androidx.compose.ui.n>? = null
                        // The inner loop follows the nodes found under one outer node and ends
                        // once current becomes null.
                        while (current != null) {
                            if (current is androidx.compose.ui.node.p0) {
                                val sx = second as kotlin.jvm.internal.x<androidx.compose.ui.semantics.h>
                                // The clear check runs before the merge check, so a fresh h
                                // created here is the object that receives s = true and
                                // applySemantics.
                                if (current.getShouldClearDescendantSemantics()) {
                                    sx.f = androidx.compose.ui.semantics.h().apply { A = true }
                                }
                                if (current.getShouldMergeDescendantSemantics()) {
                                    sx.f.s = true
                                }
                                current.applySemantics(sx.f)
                            } else if ((current.`getKindSet$ui_release`() and 8) != 0 && current is androidx.compose.ui.node.k) {
                                var delegate = current.`getDelegate$ui_release`()
                                var slots = 0
                                while (delegate != null) {
                                    if ((delegate.`getKindSet$ui_release`() and 8) != 0) {
                                        slots++
                                        if (slots == 1) {
                                            // With exactly one matching delegate the walk moves
                                            // straight to it without allocating candidates.
                                            current = delegate
                                        } else {
                                            // From the second match on, the earlier pick and every
                                            // further match are collected into candidates, which
                                            // is created with room for 16 on first use.
                                            if (candidates == null) {
                                                candidates = androidx.compose.runtime.collection.d<androidx.compose.ui.n>(arrayOfNulls<androidx.compose.ui.n>(16))
                                            }
                                            if (current != null) {
                                                candidates.b(current)
                                                current = null
                                            }
                                            candidates.b(delegate)
                                        }
                                    }
                                    delegate = delegate.`getChild$ui_release`()
                                }
                                // A single match restarts the inner loop on that delegate;
                                // otherwise current is refilled from E.e with the candidates
                                // collected so far.
                                if (slots == 1) continue
                            }
                            current = androidx.compose.ui.node.E.e(candidates)
                        }
                    }
                    node = node.`getParent$ui_release`()
                }
            }
            Unit
        }
        // When f's rulers is null, nothing is called and the branch still yields Unit.
        3 -> {
            (first as androidx.compose.ui.node.m0).f.getRulers()
                ?.invoke(androidx.compose.ui.node.N(second as androidx.compose.ui.node.O))
            Unit
        }
        // Returns whatever AndroidComposeView.b gives for the captured view and key event.
        4 -> AndroidComposeView.b(first as AndroidComposeView, second as KeyEvent)
        5 -> {
            ((first as androidx.window.layout.b).c as androidx.window.layout.adapter.a)
                .b(second as androidx.window.layout.i)
            Unit
        }
        // The continuation is resumed only after the block returns; if the block throws,
        // resumeWith is never reached.
        6 -> {
            (first as () -> Unit).invoke()
            (second as Continuation<Unit>).resumeWith(Result.success(Unit))
            Unit
        }
        // Builds a descriptor whose containing declaration comes from applying function.b_3 to
        // function.a, with a single entry in its list taken from function.a.X.e().
        7 -> {
            val function = first as kotlin.reflect.jvm.internal.impl.builtins.jvm.g
            val containingDeclaration =
                function.b_3.invoke(function.a) as kotlin.reflect.jvm.internal.impl.descriptors.j
            val storageManager = second as kotlin.reflect.jvm.internal.impl.storage.l
            kotlin.reflect.jvm.internal.impl.descriptors.impl.k(
                containingDeclaration,
                kotlin.reflect.jvm.internal.impl.builtins.jvm.g.g,
                4,
                2,
                listOf(function.a.X.e()),
                storageManager
            ).apply {
                I(
                    kotlin.reflect.jvm.internal.impl.builtins.jvm.a(storageManager, this),
                    emptySet<Any?>(),
                    null
                )
            }
        }
        // Constructs an o from function.k(), the captured storage manager and a factory made from
        // function with the argument 20.
        8 -> {
            val function: kotlin.reflect.jvm.internal.impl.builtins.h =
                first as kotlin.reflect.jvm.internal.impl.builtins.jvm.i
            kotlin.reflect.jvm.internal.impl.builtins.jvm.o(
                function.k(),
                second as kotlin.reflect.jvm.internal.impl.storage.l,
                androidx.compose.material.ripple.a(function, 20)
            )
        }
        // function.g() is called twice and its a is used both as the module searched and as the
        // module handed to the g helper.
        9 -> {
            val function = first as kotlin.reflect.jvm.internal.impl.builtins.jvm.o
            val module = function.g().a
            val classId = kotlin.reflect.jvm.internal.impl.builtins.jvm.g.h_2
            val builtInsModule = function.g().a
            // The branch's result is i() applied to whatever w.f returns for that module and class
            // id.
            kotlin.reflect.jvm.internal.impl.descriptors.w.f(
                module,
                classId,
                androidx.appcompat.view.g(second as kotlin.reflect.jvm.internal.impl.storage.l, builtInsModule)
            ).i()
        }
        10 -> {
            // Builds a fresh descriptor for second under a new context, whose components object is
            // rebuilt field by field from the parent's and paired with the parent's A and X.
            val function = first as kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.j
            val parent = function.y0
            val components = parent.s as kotlin.reflect.jvm.internal.impl.load.java.lazy.a
            val descriptor =
                kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.j(
                    androidx.compose.ui.text.android.k(
                        kotlin.reflect.jvm.internal.impl.load.java.lazy.a(
                            components.a,
                            components.b,
                            components.c,
                            components.d_3,
                            components.e_3,
                            components.f,
                            components.h_2,
                            components.i,
                            components.j,
                            components.k,
                            components.l,
                            components.m,
                            components.n,
                            components.o,
                            components.p,
                            components.q,
                            components.r,
                            components.s,
                            components.t,
                            components.u,
                            components.v,
                            components.w
                        ),
                        parent.A as kotlin.reflect.jvm.internal.impl.load.java.lazy.e,
                        parent.X as Lazy<*>
                    ),
                    function.e_4(),
                    function.w0,
                    second as kotlin.reflect.jvm.internal.impl.descriptors.e
                )
            // The descriptor also receives function.e_4() and function.w0 alongside the new
            // context.
            descriptor
        }
        // Wraps the underlying constructor second as a constructor of the type alias first,
        // reusing the alias's storage manager, the underlying annotations and kind, and the
        // alias's source.
        11 -> {
            val typeAlias = first as kotlin.reflect.jvm.internal.impl.descriptors.impl.Q
            val storageManager = typeAlias.S0
            val underlying = second as kotlin.reflect.jvm.internal.impl.descriptors.impl.i
            val annotations = (underlying as com.google.android.gms.measurement.internal.y0).getAnnotations()
            val underlyingConstructor = underlying as kotlin.reflect.jvm.internal.impl.descriptors.impl.v
            val constructorKind = underlyingConstructor.getKind()
            val typeAliasDescriptor = typeAlias.T0
            val source = typeAliasDescriptor.getSource()
            val typeAliasConstructor: kotlin.reflect.jvm.internal.impl.descriptors.impl.v =
                kotlin.reflect.jvm.internal.impl.descriptors.impl.Q(
                    storageManager,
                    typeAlias.T0,
                    underlying,
                    typeAlias,
                    annotations,
                    constructorKind,
                    source
                )
            // With no B0 on the alias, no substitutor exists and the branch returns null without
            // initialising the new constructor.
            val substitutor = if (typeAliasDescriptor.B0() == null) {
                null
            } else {
                kotlin.reflect.jvm.internal.impl.types.Z.d(typeAliasDescriptor.C0())
            }
            if (substitutor != null) {
                // A missing dispatch receiver stays null; each context receiver is substituted in
                // list order.
                val dispatchReceiver = underlyingConstructor.y0?.let {
                    (it as kotlin.reflect.jvm.internal.impl.descriptors.impl.w).b(substitutor)
                }
                val contextReceivers = underlyingConstructor.b0().map {
                    (it as kotlin.reflect.jvm.internal.impl.descriptors.impl.w).b(substitutor)
                }
                // f0!! throws NullPointerException when the alias has no f0.
                typeAliasConstructor.G0(
                    null,
                    dispatchReceiver,
                    contextReceivers,
                    typeAliasDescriptor.j(),
                    typeAlias.H(),
                    typeAlias.f0!!,
                    1,
                    typeAliasDescriptor.Y
                )
                typeAliasConstructor
            } else {
                null
            }
        }
        // Looks up second's a through the X of components' o and returns i() of the result.
        12 -> ((first as androidx.compose.ui.text.android.k).s as kotlin.reflect.jvm.internal.impl.load.java.lazy.a)
            .o.X.i((second as kotlin.reflect.jvm.internal.impl.load.java.components.b).a).i()
        13 -> {
            // Kinds 13 and 14 make the same call; here the annotations are read off the owner
            // second, while kind 14 receives them directly.
            val additionalAnnotations = (second as kotlin.reflect.jvm.internal.impl.descriptors.f).getAnnotations()
            // Reading context.Y's value forces that lazy the first time either branch runs.
            val context = first as androidx.compose.ui.text.android.k
            (context.s as kotlin.reflect.jvm.internal.impl.load.java.lazy.a).q.b(
                (context.Y as Lazy<*>).value as kotlin.reflect.jvm.internal.impl.load.java.y,
                additionalAnnotations
            )
        }
        14 -> {
            val context = first as androidx.compose.ui.text.android.k
            val additionalAnnotations = second as kotlin.reflect.jvm.internal.impl.descriptors.annotations.h
            (context.s as kotlin.reflect.jvm.internal.impl.load.java.lazy.a).q.b(
                (context.Y as Lazy<*>).value as kotlin.reflect.jvm.internal.impl.load.java.y,
                additionalAnnotations
            )
        }
        // Builds an r from d's a and the captured structure.
        15 -> kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.r(
            (first as kotlin.reflect.jvm.internal.impl.load.java.lazy.d).a,
            second as kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.B
        )
        16 -> {
            val finder = ((first as androidx.compose.ui.text.android.k).s as kotlin.reflect.jvm.internal.impl.load.java.lazy.a).b
            val packageFqName = (second as kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.w).o.Y
            // No package is found for this fq name.
            null
        }
        17 -> {
            // Hands second to the e.D of the context's component a, together with the context's b.
            val deserializationContext = (first as kotlin.reflect.jvm.internal.impl.serialization.deserialization.A).a_4
            (deserializationContext.a as kotlin.reflect.jvm.internal.impl.serialization.deserialization.i).e.D(
                second as kotlin.reflect.jvm.internal.impl.metadata.Q,
                deserializationContext.b as kotlin.reflect.jvm.internal.impl.metadata.deserialization.f
            )
        }
        // Copies the Iterable returned by e.N for the descriptor's L0 and second into a List.
        18 -> {
            val descriptor = first as kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.h
            ((descriptor.A0.a as kotlin.reflect.jvm.internal.impl.serialization.deserialization.i).e
                .N(descriptor.L0, second as kotlin.reflect.jvm.internal.impl.metadata.t) as Iterable<*>)
                .toList()
        }
        19 -> {
            // Returns the type produced by second's A; a result that is not a y throws
            // ClassCastException at the final cast.
            val type = ((second as kotlin.reflect.jvm.internal.impl.types.C).A as () -> Any?).invoke()
                as kotlin.reflect.jvm.internal.impl.types.model.c
            (first as kotlin.reflect.jvm.internal.impl.types.checker.f)
            type as kotlin.reflect.jvm.internal.impl.types.y
        }
        else -> (((first as kotlin.reflect.jvm.internal.impl.types.checker.i).e.value as List<*>?) ?: emptyList<Any?>())
            .map {
                (it as kotlin.reflect.jvm.internal.impl.types.d0)
                    .s0(second as kotlin.reflect.jvm.internal.impl.types.checker.f)
            }
    }
}
