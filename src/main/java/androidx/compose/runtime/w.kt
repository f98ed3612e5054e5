/*
 * Adapts a composable body into a two-argument callback whose first argument is the composer, with
 * the behavior set by the constructor used. The block, values and changed-flags constructor
 * forwards through d.b with a fresh copy of the values; the other calls block.a with its single
 * captured value. The two modes combine the flags differently before passing them on.
 */
package androidx.compose.runtime

import kotlin.jvm.internal.Lambda

// Two lambdas merged into one class; [mode] picks the body that runs.
class w : Lambda<Unit>, (Any?, Any?) -> Unit {
    /**
     * Fixed by the constructor: 1 for the single-capture form, 0 for the array form.
     */
    @JvmField
    val mode: Int
    @JvmField
    val block: androidx.compose.runtime.internal.r
    @JvmField
    val captured: Any?
    @JvmField
    val changedFlags: Int

    constructor(block: androidx.compose.runtime.internal.r, captured: Any?, changedFlags: Int) : super(2) {
        this.mode = 1
        this.block = block
        this.captured = captured
        this.changedFlags = changedFlags
    }

    constructor(values: Array<q0>, block: androidx.compose.runtime.internal.r, changedFlags: Int) : super(2) {
        this.mode = 0
        this.captured = values
        this.block = block
        this.changedFlags = changedFlags
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        when (mode) {
            0 -> {
                val composer = p1 as n
                (p2 as Number).toInt()
                // copyOf hands d.b a new array on each call, so the stored array is not shared
                // with it; bit 1 is set before d.G runs.
                d.b(
                    (captured as Array<q0>).copyOf(),
                    block,
                    composer,
                    d.G(changedFlags or 1)
                )
            }

            else -> {
                val composer = p1 as n
                (p2 as Number).toInt()
                // Here bit 1 is set on d.G's result, not on its input, unlike mode 0.
                block.a(captured, composer, d.G(changedFlags) or 1)
            }
        }
    }
}
